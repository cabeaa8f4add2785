package ie.calronia.api.models.requests

import com.google.gson.annotations.SerializedName as c

/**
 * Class that represents a Digital Platform refresh token request.
 *
 */
data class DigitalPlatformAccessTokenRequest(
        @c("access-token") val accessToken: String? = null,
        @c("n-refresh-token") val refreshToken: String? = null,
        @c("intent") val intent: String? = "")
