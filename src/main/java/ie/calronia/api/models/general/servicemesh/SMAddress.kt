package ie.calronia.api.models.general.servicemesh

/** An address as the address service returns it. */
class SMAddress(
    var addressLine1: String? = null,
    var addressLine2: String? = null,
    var addressLine3: String? = null,
    var addressLine4: String? = null,
    var addressLine5: String? = null,
    var city: String? = null,
    var eircode: String? = null,
    var county: String? = null
)
