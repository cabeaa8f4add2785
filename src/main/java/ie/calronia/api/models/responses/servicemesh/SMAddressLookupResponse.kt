package ie.calronia.api.models.responses.servicemesh

import ie.calronia.api.models.general.servicemesh.SMAddress

/** The address found for an Eircode, or the service's error code and message. */
class SMAddressLookupResponse {
    var data: SMAddressLookupData? = null
    var errorCode: String? = null
    var errorMessage: String? = null

    class SMAddressLookupData {
        var postalAddress: SMAddress? = null
    }

    private fun lines(): List<String> = data?.postalAddress?.let {
        listOf(it.addressLine1, it.addressLine2, it.addressLine3, it.addressLine4, it.addressLine5, it.city, it.county, it.eircode)
    }.orEmpty().filterNotNull().filter { it.isNotBlank() }

    /** The address one line under another; empty when none was found. */
    fun toFormattedString(): String = lines().joinToString("\n")

    /** The address on one line, its parts separated by commas. */
    fun toInLineString(): String = lines().joinToString(", ")
}
