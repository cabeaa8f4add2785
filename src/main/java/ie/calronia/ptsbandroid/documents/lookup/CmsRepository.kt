package ie.calronia.ptsbandroid.documents.lookup

import app.net.result.ResultHandler
import app.net.client.service.cms.CmsServices
import lib.cms.model.CmsResponse

/**
 * Fetches JSON content from the CMS.
 */
class CmsRepository : ResultHandler() {
    /**
     * Requests the CMS JSON at [partialUrl] and unwraps the result.
     */
    suspend fun getJsonFromCms(partialUrl: String) : CmsResponse? {
        val res = CmsServices.cmsService().getJson(partialUrl)
        // The expected CmsResponse type is passed explicitly to unwrapResult, inherited from
        // ResultHandler.
        return (unwrapResult<CmsResponse>(res))
    }
}
