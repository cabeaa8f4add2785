package ie.calronia.api.models.requests.servicemesh

import g.a.c.y.c

/**
 * Represents the request object for the refresh token endpoint on DP Service Mesh.
 *
 */
data class SMRefreshTokenRequest(
        @c("access_token") val accessToken: String
)
