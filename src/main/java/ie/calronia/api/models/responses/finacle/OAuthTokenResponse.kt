/*
 * Gson model of an OAuth token reply, mapping snake_case JSON keys to camelCase properties.
 */
package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName

data class OAuthTokenResponse(
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long
)
