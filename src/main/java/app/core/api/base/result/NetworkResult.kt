package app.core.api.base.result

import retrofit2.Response

/** Outcome of a call: its body, an error answer with the service's error body, or a network failure. */
sealed class NetworkResult<out T> {
    data class Success<T>(val body: T) : NetworkResult<T>()
    data class ApiError(val response: Response<*>?, val errorResponse: ErrorResponse?) : NetworkResult<Nothing>()
    data class NetworkError(val error: Throwable) : NetworkResult<Nothing>()

    /** The service's error body: {"errorCode": "...", "errorMessage": "..."}. */
    class ErrorResponse(val errorCode: String?, val errorMessage: String?)
}
