package app.net.result

import retrofit2.Response

/** Outcome of a call: the body of a 2xx answer, the error answer, or the failure to reach the server. */
sealed class ApiResult<out T> {
    data class Success<T>(val value: T) : ApiResult<T>()
    data class Failure(val errorResponse: Response<*>?) : ApiResult<Nothing>()
    data class NetworkError(val throwable: Throwable) : ApiResult<Nothing>()
}
