package app.repo.dp

import android.content.Context
import android.content.Intent
import app.core.api.services.ApiClients
import app.net.result.ApiResult
import app.net.result.ResultHandler
import ie.calronia.api.auth.DPSessionManager
import ie.calronia.api.models.responses.finacle.OAuthTokenResponse
import ie.calronia.api.service.APIService
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Base of the repositories that call the digital platform (DP): holds the session's access token,
 * gets one for the current auth provider before calls, refreshes and revokes it.
 */
open class BaseDPRepository(protected val context: Context) : ResultHandler() {

    /** Who the token is issued for: a device/system token, a DEH user, or an Open24-logged-in user. */
    enum class AuthProvider { DP_AUTH_USER_SYSTEM, DP_AUTH_USER_DEH, DP_AUTH_USER_O24 }

    /** An access token and when it stops being valid. */
    class AccessToken(val value: String, private val expiresAt: Long) {
        fun isValid(): Boolean = System.currentTimeMillis() < expiresAt
    }

    interface AuthApi {
        @POST("dp/oauth/token")
        suspend fun token(@Query("provider") provider: String, @Header("X-Session-Id") sessionId: String?): OAuthTokenResponse

        @POST("dp/oauth/revoke")
        suspend fun revoke(@Header("Authorization") bearer: String): Response<Void>
    }

    private fun authApi(): AuthApi = ApiClients.retrofit().create(AuthApi::class.java)

    /** Gets a token for the current provider unless a valid one is held. */
    suspend fun authenticate() {
        if (accessToken?.isValid() != true) refreshAccessToken()
    }

    /** Replaces the held token with a new one for the current provider. */
    suspend fun refreshAccessToken() {
        // An Open24 user's token is issued on the session the user logged in to.
        val switches = providerSwitches
        val response = authApi().token(getAuthProvider().name, APIService.getInstance().sessionId)
        // The provider changed while waiting: this token belongs to the previous one.
        if (switches != providerSwitches) return
        accessToken = AccessToken(response.accessToken, System.currentTimeMillis() + response.expiresIn * 1000)
    }

    /** Revokes the held token on the server and drops it. */
    suspend fun revokeAccessToken() {
        val token = accessToken ?: return
        accessToken = null
        authApi().revoke("Bearer " + token.value)
    }

    /** The body of a 2xx answer; an error answer throws HttpException, a network failure rethrows. */
    fun <T> ApiResult<T?>.unwrapApiResult(): T? = unwrapResult(this)

    /** The body of a 2xx answer; an error answer throws HttpException. */
    fun <T> Response<T>.unwrapRetrofitResult(): T {
        if (!isSuccessful) throw HttpException(this)
        return body()!!
    }

    companion object {
        @Volatile
        private var accessToken: AccessToken? = null

        private var authProvider: AuthProvider = AuthProvider.DP_AUTH_USER_SYSTEM

        @Volatile
        private var providerSwitches = 0

        @JvmStatic
        fun getAuthProvider(): AuthProvider = authProvider

        @JvmStatic
        fun getAccessToken(): AccessToken? = accessToken

        /** Drops the held token so the next call gets a new one. */
        @JvmStatic
        fun clearTokens() {
            accessToken = null
        }

        /** Tokens are issued per provider: switching drops the held one. */
        @JvmStatic
        fun switchAuthProvider(provider: AuthProvider) {
            if (provider != authProvider) {
                clearTokens()
                providerSwitches++
            }
            authProvider = provider
        }

        /** Records the provider the next calls are made for. */
        @JvmStatic
        fun track(provider: AuthProvider) = switchAuthProvider(provider)

        /** Starts the service that watches the session's token while the application runs. */
        @JvmStatic
        fun startSessionService(context: Context) {
            context.startService(Intent(context, DPSessionManager::class.java))
        }
    }
}
