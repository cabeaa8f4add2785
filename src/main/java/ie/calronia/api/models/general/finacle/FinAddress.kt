package ie.calronia.api.models.general.finacle

import ie.calronia.api.models.general.servicemesh.SMAddress

/** An applicant's address as the application backend keeps it. */
class FinAddress(
    var addressLine1: String?,
    var addressLine2: String?,
    var addressLine3: String?,
    var addressLine4: String?,
    var addressLine5: String?,
    var city: String?,
    var eircode: String?,
    var county: String?
) {
    var residingFromDate: String? = null
    var addressDetailId: String? = null

    constructor(address: SMAddress) : this(
        address.addressLine1, address.addressLine2, address.addressLine3, address.addressLine4,
        address.addressLine5, address.city, address.eircode, address.county
    )

    /** The address one line under another, its empty parts left out. */
    fun toFormattedString(): String =
        listOf(addressLine1, addressLine2, addressLine3, addressLine4, addressLine5, city, county, eircode)
            .filter { !it.isNullOrBlank() }.joinToString("\n")
}
