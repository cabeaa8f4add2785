package ie.calronia.api.models.responses.dp

import com.google.gson.annotations.SerializedName as c

/**
 * Represents the response model for the token 2FA request.
 *
 */
data class TwoFATokenResponse(
    @c("userId") val userId: String,
    @c("userType") val userType: String,
    @c("uniqueId") val uniqueId: String
)
