package ie.calronia.api.models.requests.servicemesh

/** Text typed so far, for address suggestions. */
class SMAddressAutoCompleteRequest(val address: String?)
