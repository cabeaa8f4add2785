package ie.calronia.api.models.requests.servicemesh

import com.google.gson.annotations.SerializedName as c

/**
 * Represents the request object for the refresh token endpoint on DP Service Mesh.
 *
 */
data class SMRefreshTokenRequest(
        @c("access_token") val accessToken: String
)
