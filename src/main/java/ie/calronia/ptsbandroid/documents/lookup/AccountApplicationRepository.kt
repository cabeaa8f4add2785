package ie.calronia.ptsbandroid.documents.lookup

import android.content.Context
import app.core.api.services.ApiClients
import app.repo.dp.BaseDPRepository
import com.nearform.ptsb.BuildConfig
import ie.calronia.api.models.requests.finacle.FinCreateECApplicationRequest
import ie.calronia.api.models.requests.finacle.FinRegisterRequest
import ie.calronia.api.models.requests.finacle.FinSubmitApplication
import ie.calronia.api.models.requests.finacle.FinUpdateMainApplicant
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse
import ie.calronia.api.models.responses.finacle.FinCreateECApplicationResponse
import ie.calronia.api.models.responses.finacle.FinMainApplicantResponse
import ie.calronia.api.models.responses.finacle.FinRetailApplicationResponse
import ie.calronia.api.models.responses.finacle.FinSubmitResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerDetailsResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerEligibilityResponse
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import com.google.gson.Gson
import ie.calronia.api.errors.FinHttpException
import ie.calronia.api.models.responses.finacle.FinResponse
import retrofit2.HttpException

/**
 * The account application's calls to the backend, built from the draft. Every call first makes
 * sure a DP token is held; a 401/403 refreshes it and retries once.
 */
class AccountApplicationRepository(context: Context) : BaseDPRepository(context) {

    private fun api(): AccountApplicationApi = ApiClients.retrofit().create(AccountApplicationApi::class.java)

    private suspend fun <T> call(block: suspend (AccountApplicationApi) -> T): T {
        authenticate()
        try {
            return block(api())
        } catch (e: HttpException) {
            if (e.code() != 401 && e.code() != 403) throw finException(e) ?: e
            refreshAccessToken()
        }
        return block(api())
    }

    private fun registerRequest(draft: ApplicationDraft) = FinRegisterRequest().also { draft.fillRegisterRequest(it) }

    /** The pre-launch check of this platform and app version (no token needed). */
    suspend fun isApiAvailable(): PreLaunchCheckerInfoResponse = api().preLaunchCheck("Android", BuildConfig.VERSION_NAME)

    /** The user's application, or null when there is none. */
    suspend fun fetchRetailApplication(userId: String): FinRetailApplicationResponse? = call {
        val response = it.fetchRetailApplication(userId)
        if (response.code() == 404) null else response.unwrapRetrofitResult()
    }

    suspend fun createEcApplication(draft: ApplicationDraft): FinCreateECApplicationResponse = call {
        val request = FinCreateECApplicationRequest()
        draft.fillEcApplication(request, draft.userId ?: "")
        it.createEcApplication(request)
    }

    suspend fun updateMainApplicant(applicationReference: String, draft: ApplicationDraft, forceRefresh: Boolean): FinMainApplicantResponse = call {
        val request = FinUpdateMainApplicant()
        draft.fillUpdateRequest(request, forceRefresh, draft.isFieldsLocked)
        it.updateMainApplicant(applicationReference, request)
    }

    suspend fun submitApplication(applicationReference: String, draft: ApplicationDraft): FinSubmitResponse = call {
        val request = FinSubmitApplication()
        draft.fillSubmitRequest(request, draft.isFieldsLocked)
        it.submitApplication(applicationReference, request)
    }

    suspend fun requestOtp(draft: ApplicationDraft): Any = call { checked(it.requestOtp(registerRequest(draft))) }

    suspend fun resendOtp(draft: ApplicationDraft): Any = call { checked(it.resendOtp(registerRequest(draft))) }

    /** True when the server accepts the code. */
    suspend fun validateOtp(draft: ApplicationDraft, otp: String): Boolean =
        call { checked(it.validateOtp(otp, registerRequest(draft))) }

    suspend fun fetchCustomerDetails(): SMGetCustomerDetailsResponse? = call { it.fetchCustomerDetails() }

    suspend fun fetchCustomerEligibility(): SMGetCustomerEligibilityResponse? = call { it.fetchCustomerEligibility() }

    /** Keeps the Open24 number the submitted application was given, on this device. */
    fun saveOtp(value: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_OPEN24, value).apply()
    }

    /** The backend's refusal with its status messages, when the answer carries them. */
    private fun finException(e: HttpException): FinHttpException? {
        val status = runCatching {
            Gson().fromJson(e.response()?.errorBody()?.string(), FinResponse::class.java)?.status
        }.getOrNull()
        return if (status?.error != null) FinHttpException(e.code(), status) else null
    }

    private fun checked(response: retrofit2.Response<Void>): Boolean {
        if (!response.isSuccessful) throw HttpException(response)
        return true
    }

    companion object {
        const val PREFERENCES = "account_application"
        const val KEY_OPEN24 = "open24Number"
    }
}
