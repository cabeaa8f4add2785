/*
 * Wraps the address calls in an Api built on ApiClients' Retrofit, so each request goes to
 * APIService's base URL and carries the DP bearer token when one is held. lookupAddress folds the
 * Response into a NetworkResult. autoCompleteAddress hands back the raw Response for the caller to
 * check.
 */
package app.core.api.services

import app.core.api.base.result.NetworkResult
import com.google.gson.Gson
import ie.calronia.api.models.requests.servicemesh.SMAddressAutoCompleteRequest
import ie.calronia.api.models.requests.servicemesh.SMAddressLookupRequest
import ie.calronia.api.models.responses.finacle.AutoCompleteAddressSearch
import ie.calronia.api.models.responses.servicemesh.SMAddressLookupResponse
import java.io.IOException
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Address search and Eircode lookup. */
object AddressApiClient {
    interface Service {
        @POST("address/lookup")
        suspend fun lookupAddress(@Header("X-Request-Id") requestId: String, @Body request: SMAddressLookupRequest): Response<SMAddressLookupResponse>

        @POST("address/autocomplete")
        suspend fun autoCompleteAddress(@Header("X-Request-Id") requestId: String, @Body request: SMAddressAutoCompleteRequest): Response<AutoCompleteAddressSearch>
    }

    class Api(private val service: Service) {
        /** The answer's body, its error body ({"errorCode","errorMessage"}), or the network failure. */
        suspend fun lookupAddress(requestId: String, request: SMAddressLookupRequest): NetworkResult<SMAddressLookupResponse> = try {
            val response = service.lookupAddress(requestId, request)
            // A 2xx with no body makes !! throw NullPointerException, and the IOException catch
            // below does not turn that into a result.
            if (response.isSuccessful) NetworkResult.Success(response.body()!!)
            else NetworkResult.ApiError(response, runCatching {
                // A parse failure or an absent error body leaves errorResponse null;
                // {"errorCode":"E1","errorMessage":"x"} gives ErrorResponse("E1","x").
                Gson().fromJson(response.errorBody()?.string(), NetworkResult.ErrorResponse::class.java)
            }.getOrNull())
        } catch (e: IOException) {
            // Only IOException is caught, so coroutine cancellation and other exceptions still
            // propagate.
            NetworkResult.NetworkError(e)
        }

        suspend fun autoCompleteAddress(requestId: String, request: SMAddressAutoCompleteRequest): Response<AutoCompleteAddressSearch> =
            service.autoCompleteAddress(requestId, request)
    }

    /**
     * Each call builds a new client, but the token is read on every request, so a kept Api still
     * sends a refreshed token.
     */
    fun api(): Api = Api(ApiClients.retrofit().create(Service::class.java))
}
