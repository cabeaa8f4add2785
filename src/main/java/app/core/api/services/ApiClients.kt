package app.core.api.services

import app.net.result.ResultAdapterFactory
import app.repo.dp.BaseDPRepository
import ie.calronia.api.service.APIService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit set-up the account-application clients share: the base URL is the app's one
 * setting, APIService.getBaseUrl(), and each request carries the current DP access token.
 */
object ApiClients {
    fun retrofit(): Retrofit {
        val url = APIService.getBaseUrl()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = BaseDPRepository.getAccessToken()
            val request = if (token != null) chain.request().newBuilder()
                .header("Authorization", "Bearer " + token.value).build() else chain.request()
            chain.proceed(request)
        }.build()
        return Retrofit.Builder().baseUrl(url).client(client)
            .addCallAdapterFactory(ResultAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create()).build()
    }
}
