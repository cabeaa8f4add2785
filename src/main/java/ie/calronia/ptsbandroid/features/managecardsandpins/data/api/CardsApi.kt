package ie.calronia.ptsbandroid.features.managecardsandpins.data.api

import app.net.result.ApiResult
import ie.calronia.api.models.Card
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** The bank's card calls for the logged-in user (made through APIService.create). */
interface CardsApi {

    /** The user's cards. */
    @GET("cards")
    fun getCards(@Header("X-Analytics") analytics: String): Call<ApiResult<List<Card>>>

    /** The PIN of one of the user's cards (by its token), as an image; viewing it also unblocks it. */
    @GET("cards/{token}/pin")
    fun getPin(
        @Header("X-Analytics") analytics: String,
        @Path("token") token: String
    ): Call<ApiResult<ResponseBody>>
}
