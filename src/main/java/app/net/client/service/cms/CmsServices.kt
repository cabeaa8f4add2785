package app.net.client.service.cms

import app.core.api.services.ApiClients
import app.net.result.ApiResult
import lib.cms.model.CmsResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** Pages of the bank's content management system, by content id. */
object CmsServices {
    interface CmsService {
        @GET("cms/{id}")
        suspend fun getJson(@Path("id") partialUrl: String): ApiResult<CmsResponse?>
    }

    fun cmsService(): CmsService = ApiClients.retrofit().create(CmsService::class.java)
}
