package ie.calronia.ptsbandroid.features.managecardsandpins.data.repository

import app.net.result.ApiResult
import ie.calronia.api.models.Card
import ie.calronia.api.service.APIService
import ie.calronia.api.service.ApiCallback
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.features.managecardsandpins.data.api.CardsApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * The user's cards and their PINs from the bank. Each call fills the given ResultLiveData
 * (loading, then success or error); an error answer is also posted on the bus with the request
 * code, as every ApiCallback does, for the screen's error handling.
 */
class CardPinRepository {

    private fun api(): CardsApi = APIService.getInstance().create(CardsApi::class.java)

    /** The two analytics page names travel with the call as one header. */
    private fun analytics(page: String?, previousPage: String?) = "${page.orEmpty()};${previousPage.orEmpty()}"

    fun getCards(analyticsPage: String?, analyticsPreviousPage: String?, result: ResultLiveData<List<Card>>) {
        result.setLoading()
        api().getCards(analytics(analyticsPage, analyticsPreviousPage))
            .enqueue(Delivery(result, REQUEST_CODE_CARDS))
    }

    fun getPin(analyticsPage: String?, analyticsPreviousPage: String?, token: String, result: ResultLiveData<ResponseBody>) {
        result.setLoading()
        api().getPin(analytics(analyticsPage, analyticsPreviousPage), token)
            .enqueue(Delivery(result, REQUEST_CODE_PIN))
    }

    /** A success goes to the live data; a failure too, before ApiCallback posts it on the bus. */
    private class Delivery<T>(private val result: ResultLiveData<T>, requestCode: Int) : ApiCallback<T>(requestCode) {
        override fun onSuccess(body: T) = result.setSuccess(body)

        override fun onResponse(call: Call<ApiResult<T>>, response: Response<ApiResult<T>>) {
            when (val answer = response.body()) {
                is ApiResult.Failure -> result.postError(CardsCallException("HTTP ${answer.errorResponse?.code()}"))
                is ApiResult.NetworkError -> result.postError(answer.throwable)
                else -> Unit
            }
            super.onResponse(call, response)
        }

        override fun onFailure(call: Call<ApiResult<T>>, throwable: Throwable) {
            result.postError(throwable)
            super.onFailure(call, throwable)
        }
    }

    class CardsCallException(message: String) : Exception(message)

    companion object {
        const val REQUEST_CODE_CARDS = 2601
        const val REQUEST_CODE_PIN = 2602
    }
}
