package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName

import ie.calronia.api.models.general.finacle.FinStatus

/**
 * Represents the base response from a Finacle request.
 *
 */
class FinChannelContext {
    @SerializedName("authorization") lateinit var authorization: FinAuthorization
    @SerializedName("authorizationDetails") lateinit var authorizationDetails: FinAuthorization
    @SerializedName("status") lateinit var status: FinStatus

    /**
     * Get the request context from [authorization.applicationKey].
     */
    val requestContext: FinChannelContext get() = getRequestContext(authorization.applicationKey)

    /**
     * @return The [FinChannelContext] constructed from the application key.
     */
    fun getRequestContext(applicationKey: String?): FinChannelContext {
        val context = FinChannelContext()
        // Only authorizationDetails is set here; authorization and status stay uninitialized, so
        // requestContext or isSuccess on the returned context throws.
        context.authorizationDetails = FinAuthorization(applicationKey)
        return context
    }

    /**
     * @return true if the message code is 0000 in [status], similar to a 200 HTTP code.
     */
    fun isSuccess(): Boolean {
        for (message in status.message) {
            // A null code is skipped rather than counted as a failure; any other non-null code
            // than "0000" fails.
            if (message.messageCode != null && message.messageCode != "0000") {
                return false
            }
        }

        // Also reached when the message list is empty.
        return true
    }

    /**
     * Represents the FinAuthorization for a Finacle request.
     *
     */
    data class FinAuthorization(
            @SerializedName("applicationKey") var applicationKey: String? = null
    )
}
