package ie.calronia.api.models.responses.dp

import com.google.gson.annotations.SerializedName

/**
 * Represents the response model for the OTK token request.
 *
 */
data class OTKTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: String,
    @SerializedName("scope") val scope: String,
    @SerializedName("id_token") val idToken: String,
    @SerializedName("id_token_type") val idTokenType: String
)
