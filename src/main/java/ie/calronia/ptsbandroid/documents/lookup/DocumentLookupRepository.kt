/*
 * Fetches address and document lookup data from remote APIs and turns it into LookupItem lists, or
 * a map of lists, for selection. Each public suspend method calls authenticate first, makes its
 * request, and on an HttpException with code 401 or 403 calls refreshAccessToken and repeats the
 * request once. Any other HttpException propagates, and the repeated request has no catch of its
 * own. Retail document responses are split two ways: groupDocumentsByDescription keeps every
 * non-identity description, and getIdentityProofOptions collects only identity-proof entries.
 * Address requests carry a fresh random ten-digit request id on every attempt.
 */
package ie.calronia.ptsbandroid.documents.lookup

import android.content.Context
import androidx.collection.ArrayMap

import app.repo.dp.BaseDPRepository
import app.core.api.base.result.NetworkResult
import app.core.api.services.AddressApiClient
import app.core.api.services.DocumentApiClient
import app.core.api.services.DocumentApiClient.LookupType.*

import ie.calronia.api.models.requests.servicemesh.SMAddressAutoCompleteRequest
import ie.calronia.api.models.requests.servicemesh.SMAddressLookupRequest
import ie.calronia.api.models.responses.finacle.AutoCompleteAddressSearch
import ie.calronia.api.models.responses.finacle.FinLookupCode
import ie.calronia.api.models.responses.finacle.FinProofDocumentData
import ie.calronia.api.models.responses.finacle.FinRetailDocumentsResponse
import ie.calronia.api.models.responses.servicemesh.SMAddressLookupResponse
import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.data.lookup.LookupItem

import kotlin.random.Random

import retrofit2.HttpException
import retrofit2.Response

class DocumentLookupRepository(context: Context) : BaseDPRepository(context) {
    /**
     * Compared to documentDescription by exact equality, so a description that differs in case or
     * has extra text is treated as an ordinary group and its options stay in server order.
     */
    private val utilityBillLabel = "Utility bill"
    /**
     * Matched with contains rather than equality, so any description that includes this text is
     * routed to the identity list and dropped from the grouped map.
     */
    private val identityProofLabel = "Identity proof"

    /**
     * Used only as the ordering argument to LookupOrderComparator. It never removes entries,
     * because addFilteredDocumentOptions adds every code before sorting.
     */
    private val identityCodes = arrayOf("PP", "IPC", "IEDL", "UKDL")
    /**
     * Ordering list for the first "Utility bill" group. As with identityCodes, codes not in this
     * array are still kept.
     */
    private val utilityBillCodes = arrayOf(
            "BGE", "EIR", "ELECT", "ENERG", "SKY", "SSEAR", "VIRME", "VFONE"
    )

    /**
     * The catch below works because toAddressLookupResponse turns a non-422 ApiError into an
     * HttpException. That lets a 401 or 403 response trigger a token refresh followed by a second
     * lookup.
     */
    suspend fun lookupAddress(pincode: String?, premiseNo: String?, premiseName: String?): SMAddressLookupResponse {
        this.authenticate()

        try {
            // generateRequestId is called per attempt, so a retried lookup is sent with a
            // different id from the first.
            val result = AddressApiClient.api().lookupAddress(generateRequestId(), SMAddressLookupRequest(premiseNo, pincode, premiseName))
            return toAddressLookupResponse(result)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // Reached only after a 401 or 403 on the first attempt. Any exception from this second
        // call goes straight to the caller.
        val result = AddressApiClient.api().lookupAddress(generateRequestId(), SMAddressLookupRequest(premiseNo, pincode, premiseName))
        return toAddressLookupResponse(result)
    }

    /**
     * Maps Success to its body. For ApiError, a 422 becomes a response object carrying errorCode
     * and errorMessage, so the caller sees it as a normal result, and any other code is thrown as
     * HttpException. NetworkError rethrows result.error unchanged, which lookupAddress catches
     * only if it is itself an HttpException.
     */
    private fun toAddressLookupResponse(result: NetworkResult<SMAddressLookupResponse>): SMAddressLookupResponse {
        return when (result) {
            is NetworkResult.Success -> result.body
            is NetworkResult.ApiError -> {
                Logger.log(toString(), "Failure: {$result.errorResponse}")

                if (result.response!!.code() == 422) {
                    try {
                        val response = SMAddressLookupResponse()
                        // If errorCode or errorMessage is null, the !! throws here. The catch
                        // below then turns the 422 back into an HttpException.
                        response.errorCode = result.errorResponse!!.errorCode!!
                        response.errorMessage = result.errorResponse!!.errorMessage!!
                        response
                    } catch (e: Exception) {
                        Logger.log(toString(), e.message)
                        throw HttpException(result.response as Response<*>)
                    }
                } else {
                    throw HttpException(result.response as Response<*>)
                }
            }
            is NetworkResult.NetworkError -> {
                Logger.error(toString(), "NetworkError", result.error)
                throw result.error
            }
        }
    }

    /**
     * A null response gives an empty map. Details are keyed by documentDescription, and the first
     * detail for a key decides whether its options are sorted. For example, with two "Utility
     * bill" details, the first detail's codes are sorted by utilityBillCodes, and the second
     * detail's codes are appended after them in server order without re-sorting.
     */
    internal fun groupDocumentsByDescription(response: FinRetailDocumentsResponse?): ArrayMap<String, ArrayList<LookupItem>> {
        val documents = ArrayMap<String, ArrayList<LookupItem>>()

        response?.let { response ->
            response.applicationDetails!!.forEach { detail ->
                // Filter out identity proofs as they are done separately
                if (detail.documentDescription.contains(identityProofLabel))
                    // return@forEach skips only this detail and moves on to the next one, acting
                    // like continue.
                    return@forEach

                // For a repeated description, the new detail's options are built unsorted and
                // appended to the list already stored under that key.
                documents[detail.documentDescription]?.let { options ->
                    options.addAll(detail.addDocumentOptions())
                    return@forEach
                }

                val options =
                        if (detail.documentDescription == utilityBillLabel) {
                            detail.addFilteredDocumentOptions(utilityBillCodes)
                        } else {
                            detail.addDocumentOptions()
                        }

                documents[detail.documentDescription] = options
            }
        }

        return documents
    }

    /**
     * Every identity-proof detail feeds the same list. Each addFilteredDocumentOptions call
     * re-sorts the whole accumulated list, so after the last detail the combined list is fully
     * ordered by identityCodes. A null response gives an empty list.
     */
    internal fun getIdentityProofOptions(response: FinRetailDocumentsResponse?): ArrayList<LookupItem> {
        val identityProofOptions = ArrayList<LookupItem>()

        response?.let { response ->
            response.applicationDetails!!.forEach { detail ->
                if (detail.documentDescription.contains(identityProofLabel)) {
                    detail.addFilteredDocumentOptions(identityCodes, identityProofOptions)
                }
            }
        }

        return identityProofOptions
    }

    internal fun toOptions(list: List<FinLookupCode>?): ArrayList<LookupItem> {
        // The list is presized to the input size. A null input gives an empty list, and the input
        // order is kept.
        val options = ArrayList<LookupItem>(list?.size ?: 0)

        list?.forEach {
            options.add(LookupItem(it.cmCode, it.codeDescription))
        }

        return options
    }

    /**
     * Only an HttpException from the first attempt is handled. A 401 or 403 leads to a refresh and
     * a repeat of the request. Anything else, including other exception types, propagates.
     */
    suspend fun getGroupedDocuments(): ArrayMap<String, ArrayList<LookupItem>> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getRetailDocuments().unwrapApiResult()
            return groupDocumentsByDescription(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getRetailDocuments().unwrapApiResult()
        return groupDocumentsByDescription(response)
    }

    /**
     * Same single-retry pattern, fetching lookup type CNTB and mapping the codes through
     * toOptions.
     */
    suspend fun fetchCntbDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(CNTB).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(CNTB).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type CNTC.
     */
    suspend fun fetchCntcDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(CNTC).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(CNTC).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type DEMP.
     */
    suspend fun fetchDempDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(DEMP).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(DEMP).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type GEN.
     */
    suspend fun fetchGenDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(GEN).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(GEN).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Unlike the other fetchers, this one requests the full retail document set. It keeps only the
     * identity-proof options, sorted by identityCodes.
     */
    suspend fun fetchIdentityDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getRetailDocuments().unwrapApiResult()
            return getIdentityProofOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getRetailDocuments().unwrapApiResult()
        return getIdentityProofOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type INDS.
     */
    suspend fun fetchIndsDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(INDS).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(INDS).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type DMAR.
     */
    suspend fun fetchDmarDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(DMAR).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(DMAR).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type LODG.
     */
    suspend fun fetchLodgDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(LODG).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(LODG).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type OCP.
     */
    suspend fun fetchOcpDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(OCP).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(OCP).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type ROAO.
     */
    suspend fun fetchRoaoDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(ROAO).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(ROAO).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type RES.
     */
    suspend fun fetchResDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(RES).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(RES).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type DSIN.
     */
    suspend fun fetchDsinDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(DSIN).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(DSIN).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Same single-retry pattern, for lookup type DSAL.
     */
    suspend fun fetchDsalDocuments(): ArrayList<LookupItem> {
        authenticate()
        try {
            val response = DocumentApiClient.api().getLookupCodes(DSAL).unwrapApiResult()
            return toOptions(response)
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // retry
        val response = DocumentApiClient.api().getLookupCodes(DSAL).unwrapApiResult()
        return toOptions(response)
    }

    /**
     * Passes null filters, so the appended codes stay in server order. With the default argument,
     * a new list is created on each call.
     */
    private fun FinProofDocumentData.addDocumentOptions(existing: ArrayList<LookupItem> = arrayListOf()): ArrayList<LookupItem> {
        return this.addFilteredDocumentOptions(null, existing)
    }

    /**
     * Appends one LookupItem per code to existing, mutating it in place, and returns that same
     * list. A null codeDescription throws. When filters are given, the whole list is sorted,
     * including items that were already there, not just the newly added ones.
     */
    private fun FinProofDocumentData.addFilteredDocumentOptions(filters: Array<String>?, existing: ArrayList<LookupItem> = arrayListOf()): ArrayList<LookupItem> {
        codeDescription!!.forEach { description ->
            existing.add(LookupItem(description.cmCode, description.codeDescription))
        }

        if (filters != null) {
            // The ranking comes from LookupOrderComparator. sortWith is stable, so items the
            // comparator ranks equal keep their insertion order.
            existing.sortWith(LookupOrderComparator(filters))
        }

        return existing
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive, so ids run from 1000000000 to
     * 9999999998 and always have ten digits.
     */
    internal fun generateRequestId(): String = Random.nextLong(1_000_000_000L, 9_999_999_999L).toString()

    /**
     * Same single-retry pattern as the document fetchers, but the result is unwrapped with
     * unwrapRetrofitResult, and each attempt gets a new request id.
     */
    suspend fun autoCompleteAddress(address: String?): AutoCompleteAddressSearch{
        authenticate()
        try {
            return AddressApiClient.api().autoCompleteAddress(generateRequestId(), SMAddressAutoCompleteRequest(address)).unwrapRetrofitResult()
        } catch (e: HttpException) {
            if (e.code() == 401 || e.code() == 403) {
                refreshAccessToken()
            } else {
                throw e
            }
        }

        // The unguarded second attempt, reached only after a 401 or 403 and a token refresh.
        return AddressApiClient.api().autoCompleteAddress(generateRequestId(), SMAddressAutoCompleteRequest(address)).unwrapRetrofitResult()
    }
}
