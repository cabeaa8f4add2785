package ie.calronia.api.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Class that represents a Digital Platform refresh token request.
 *
 */
data class DigitalPlatformAccessTokenRequest(
        @SerializedName("access-token") val accessToken: String? = null,
        @SerializedName("n-refresh-token") val refreshToken: String? = null,
        @SerializedName("intent") val intent: String? = "")
