package ie.calronia.api.models.responses.dp

import com.google.gson.annotations.SerializedName as c

/**
 * Represents the response model for the OTK token request.
 *
 */
data class OTKTokenResponse(
    @c("access_token") val accessToken: String,
    @c("token_type") val tokenType: String,
    @c("expires_in") val expiresIn: String,
    @c("scope") val scope: String,
    @c("id_token") val idToken: String,
    @c("id_token_type") val idTokenType: String
)
