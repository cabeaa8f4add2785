/*
 * Downloads a JWKS document through a Retrofit client built once for this object. It returns a
 * JSON array string of kid and x5c objects, keeping only the first certificate of each key. Any
 * fetch or parse error yields null rather than an exception. Callers therefore see null alike for
 * a missing body, a network failure and malformed JSON.
 */
package ie.calronia.api.auth

import android.util.Log
import ie.calronia.api.service.APIService
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

/**
 * Fetches a JWKS document and reduces each key to its kid and first x5c certificate.
 */
internal object OpenIdService : APIService() {

    private val kidKey = "kid"
    private val x5cKey = "x5c"
    private val keysKey = "keys"
    private val baseUrl = "https://api.bank.example/"
    /**
     * Built when the object is first initialised, using APIService's TIMEOUT for the client.
     */
    private val api: OpenIdApi = createApi(TIMEOUT)

    private fun createApi(_timeout: Int): OpenIdApi {
        val client: OkHttpClient = APIService.buildClient(_timeout)
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(OpenIdApi::class.java)
    }

    interface OpenIdApi {
        @Headers("Content-Type: application/json")
        @GET
        suspend fun fetchJwks(@Url url: String): ResponseBody?
    }

    suspend fun getJwksKey(url: String): String? {
        try {
            api.fetchJwks(url)?.let {
                try {
                    val httpResult: String = it.string()
                    val jsonObject = JSONObject(httpResult)
                    val arrJson = JSONArray(jsonObject.getJSONArray(keysKey).toString())
                    val list = JSONArray()
                    for (i in 0 until arrJson.length()) {
                        val json = JSONObject()
                        json.put(kidKey, arrJson.getJSONObject(i).getString(kidKey))
                        // Example: {"keys":[{"kid":"a","x5c":["C1","C2"]}]} becomes
                        // [{"kid":"a","x5c":"C1"}]. A key lacking kid or x5c throws, and the whole
                        // result is then null.
                        json.put(
                            x5cKey,
                            arrJson.getJSONObject(i)
                                .getJSONArray(x5cKey)[0].toString()
                        )
                        list.put(i, json)
                    }
                    return list.toString()
                } catch (ex: Throwable) {
                    Log.e(javaClass.simpleName, "Error parsing string to Json object")
                    return null
                }
            }
        } catch(ex: Exception) {
            return null
        }
        return null
    }
}
