package ie.calronia.api.models.responses.servicemesh

/** Whether the logged-in customer may open an account. */
class SMGetCustomerEligibilityResponse {
    var eligible: Boolean = false
}
