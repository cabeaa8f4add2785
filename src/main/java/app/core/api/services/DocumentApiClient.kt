/*
 * Lookup and document calls made through ApiClients' Retrofit; each answer is an ApiResult whose
 * body may be null.
 */
package app.core.api.services

import app.net.result.ApiResult
import ie.calronia.api.models.responses.finacle.FinLookupCode
import ie.calronia.api.models.responses.finacle.FinRetailDocumentsResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** Lookup lists and accepted proof documents of the account application. */
object DocumentApiClient {
    /**
     * Retrofit writes the constant's name into the path, so DEMP requests
     * application/lookups/DEMP.
     */
    enum class LookupType { CNTB, CNTC, DEMP, GEN, INDS, DMAR, LODG, OCP, ROAO, RES, DSIN, DSAL }

    interface Api {
        @GET("application/lookups/{type}")
        suspend fun getLookupCodes(@Path("type") type: LookupType): ApiResult<List<FinLookupCode>?>

        @GET("application/documents")
        suspend fun getRetailDocuments(): ApiResult<FinRetailDocumentsResponse?>
    }

    /**
     * Builds a new Retrofit on each call.
     */
    fun api(): Api = ApiClients.retrofit().create(Api::class.java)
}
