/*
 * Retrofit calls responseType to choose the converter for T, and adapt to wrap each call. The
 * wrapper reports every outcome through onResponse as an ApiResult. The other Call methods pass
 * straight to the delegate.
 */
package app.net.result

import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/** Turns a call of T into a call of ApiResult<T> that always succeeds (see ResultAdapterFactory). */
class ResultAdapter<T>(private val type: Type) : CallAdapter<T, Call<ApiResult<T>>> {
    override fun responseType(): Type = type

    override fun adapt(call: Call<T>): Call<ApiResult<T>> = ResultCall(call)

    private class ResultCall<T>(private val delegate: Call<T>) : Call<ApiResult<T>> {
        // A 2xx with no body gives Success(null) through the unchecked cast.
        private fun toResult(response: Response<T>): ApiResult<T> =
            if (response.isSuccessful) ApiResult.Success(response.body() as T) else ApiResult.Failure(response)

        override fun enqueue(callback: Callback<ApiResult<T>>) {
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // The outer Response is always a success; an error status survives only inside
                    // Failure.
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    callback.onResponse(this@ResultCall, Response.success(ApiResult.NetworkError(t)))
                }
            })
        }

        // Only IOException becomes NetworkError here; any other throwable reaches the caller of
        // execute.
        override fun execute(): Response<ApiResult<T>> = try {
            Response.success(toResult(delegate.execute()))
        } catch (e: IOException) {
            Response.success(ApiResult.NetworkError(e))
        }

        // A call runs only once, so clone wraps a fresh delegate to allow a retry.
        override fun clone(): Call<ApiResult<T>> = ResultCall(delegate.clone())
        override fun isExecuted() = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled() = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
