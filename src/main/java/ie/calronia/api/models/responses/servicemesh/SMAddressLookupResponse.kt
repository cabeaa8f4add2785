package ie.calronia.api.models.responses.servicemesh

import ie.calronia.api.models.general.servicemesh.SMAddress

/** The address found for an Eircode, or the service's error code and message. */
class SMAddressLookupResponse {
    var address: SMAddress? = null
    var errorCode: String? = null
    var errorMessage: String? = null
}
