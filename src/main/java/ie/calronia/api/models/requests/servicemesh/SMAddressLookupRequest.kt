package ie.calronia.api.models.requests.servicemesh

/** Looks up one address by premise and Eircode. */
class SMAddressLookupRequest(val premiseNo: String?, val pincode: String?, val premiseName: String?)
