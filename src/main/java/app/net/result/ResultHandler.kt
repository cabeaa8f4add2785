/*
 * Turns an ApiResult into its value in two styles. handleResult reports each non-success on the
 * event bus and returns null, so callers test for null. unwrapResult logs and throws instead, so
 * failures travel as exceptions. Neither keeps state between calls.
 */
package app.net.result

import android.util.Log
import app.events.bus.EventBusHolder
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent
import ie.calronia.api.models.events.InAppScaRequiredEvent
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent
import ie.calronia.api.models.util.InAppScaRequiredResponseConverter
import ie.calronia.ptsbandroid.base.utils.Logger
import retrofit2.HttpException
import retrofit2.Response

open class ResultHandler {
    /**
     * Returns the value only for Success. Failure and NetworkError both post an event and then
     * fall through to the final null.
     */
    fun <T> handleResult(apiResult: ApiResult<T?>): T? {
        when (apiResult) {
            is ApiResult.Success -> {
                Log.d(toString(), "Success")
                return apiResult.value
            }
            is ApiResult.Failure -> {
                val response = apiResult.errorResponse
                // A 401 with an error body is first tried as an in-app SCA challenge; if
                // conversion throws, it is reported as an ordinary API error instead. The !!
                // throws if a Failure carries no errorResponse.
                if (response!!.code() == 401 && response.errorBody() != null) {
                    try {
                        val inAppScaResponseModel = InAppScaRequiredResponseConverter.errorBodyToResponseModel(response.errorBody())
                        EventBusHolder.getBus().post(
                            InAppScaRequiredEvent(inAppScaResponseModel, 2200)
                        )
                    } catch (exception: Exception) {
                        Log.w(toString(), "Failure: {$apiResult.errorResponse}")
                        EventBusHolder.getBus().post(
                            ApiErrorResponseReceivedEvent(apiResult.errorResponse, 9090)
                        )
                    }
                } else {
                    Log.w(toString(), "Failure: {$apiResult.errorResponse}")
                    EventBusHolder.getBus().post(
                        ApiErrorResponseReceivedEvent(apiResult.errorResponse, 9090)
                    )
                }
            }
            is ApiResult.NetworkError -> {
                Log.e(toString(), "NetworkError", apiResult.throwable)
                EventBusHolder.getBus().post(NetworkErrorResponseReceivedEvent(apiResult.throwable, 9090))
            }
        }
        return null
    }

    fun <T> unwrapResult(apiResult: ApiResult<T?>): T? {
        return when (apiResult) {
            is ApiResult.Success -> {
                Logger.debug(toString(), "Success")
                apiResult.value
            }
            is ApiResult.Failure -> {
                Logger.warn(toString(), "Failure: {$apiResult.errorResponse}")
                // Wrapping the error response in Retrofit's HttpException lets callers read the
                // status code from the exception.
                throw HttpException(apiResult.errorResponse as Response<*>)
            }
            is ApiResult.NetworkError -> {
                Logger.error(toString(), "NetworkError", apiResult.throwable)
                // The original throwable is rethrown unchanged.
                throw apiResult.throwable
            }
        }
    }
}
