package ie.calronia.api.models.requests.servicemesh

import com.google.gson.annotations.SerializedName

/**
 * Represents the request object for the refresh token endpoint on DP Service Mesh.
 *
 */
data class SMRefreshTokenRequest(
        @SerializedName("access_token") val accessToken: String
)
