package ie.calronia.api.models.responses.dp

import com.google.gson.annotations.SerializedName

/**
 * Represents the response model for the token 2FA request.
 *
 */
data class TwoFATokenResponse(
    @SerializedName("userId") val userId: String,
    @SerializedName("userType") val userType: String,
    @SerializedName("uniqueId") val uniqueId: String
)
