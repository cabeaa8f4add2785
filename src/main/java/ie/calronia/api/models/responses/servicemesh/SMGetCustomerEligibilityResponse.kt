package ie.calronia.api.models.responses.servicemesh

/** Whether the logged-in customer may open an account: data.productEligibilityStatus "true"/"false". */
class SMGetCustomerEligibilityResponse {
    lateinit var data: Data

    class Data { var productEligibilityStatus: String? = null }
}
