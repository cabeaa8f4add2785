/*
 * Wraps the application, login, PAN-reset and identity endpoints used by the account application.
 * It builds requests from an ApplicationDraft and writes server results back into it. Nearly every
 * public method goes through call, which authenticates and creates the service from ApiClients. On
 * HTTP 401 or 403, call refreshes the token and runs the same block once more, and withFinErrors
 * rethrows backend error statuses as FinHttpException. Void results pass through checked so that
 * error codes throw inside that path, and identity uploads send a JSON body that reports progress
 * as it is written.
 */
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
import retrofit2.HttpException
import com.google.gson.Gson
import ie.calronia.api.models.general.servicemesh.SMImageType
import ie.calronia.api.models.responses.servicemesh.SMAddressVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMDeviceRegistrationResponse
import ie.calronia.api.models.responses.servicemesh.SMIdVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMSelfieVerificationResponse
import lib.mobile.api.upload.ProgressListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import ie.calronia.api.errors.FinHttpException
import ie.calronia.api.models.responses.finacle.FinResponse

/**
 * The account application's calls to the backend, built from the draft. Every call first makes
 * sure a DP token is held; a 401/403 refreshes it and retries once.
 */
class AccountApplicationRepository(context: Context) : BaseDPRepository(context) {

    /**
     * Creates the service from ApiClients on every use rather than holding one.
     */
    private fun api(): AccountApplicationApi = ApiClients.retrofit().create(AccountApplicationApi::class.java)

    /**
     * Wrapped in withFinErrors, so an error from authenticate, from the first try or from the
     * retry is converted the same way.
     */
    private suspend fun <T> call(block: suspend (AccountApplicationApi) -> T): T = withFinErrors {
        authenticate()
        try {
            block(api())
        } catch (e: HttpException) {
            // Only 401 and 403 are retried; every other HTTP error, and any non-HTTP exception,
            // goes straight out.
            if (e.code() != 401 && e.code() != 403) throw e
            refreshAccessToken()
            // The retry runs the whole block again, so any request that already succeeded inside
            // it is sent a second time. A failure here is not retried again.
            block(api())
        }
    }

    /** An error answer that carries the backend's status messages is thrown as a FinHttpException. */
    private inline fun <T> withFinErrors(block: () -> T): T = try {
        block()
    } catch (e: HttpException) {
        // Reads the error body as FinResponse. An unreadable or non-JSON body makes status null
        // instead of throwing.
        val status = runCatching {
            Gson().fromJson(e.response()?.errorBody()?.string(), FinResponse::class.java)?.status
        }.getOrNull()
        // Without a status error, the original HttpException is rethrown with its code intact.
        throw if (status?.error != null) FinHttpException(e.code(), status) else e
    }

    /**
     * Login and PAN-reset calls use a separate service interface but still go through call.
     */
    private fun loginApi(): ApplicationLoginApi = ApiClients.retrofit().create(ApplicationLoginApi::class.java)

    /** Finds the application by mobile number and PAN; the server sends the applicant a code. */
    suspend fun resumeLogin(countryCode: String?, mobileNumber: String?, pan: String?): ApplicationLoginApi.LoginResponse =
        call { loginApi().login(ApplicationLoginApi.LoginRequest(countryCode, mobileNumber, pan)) }

    /**
     * Void answers pass through checked, so an error code throws and can trigger the 401/403
     * retry. When the method returns, the result is always true.
     */
    suspend fun resendLoginOtp(customerId: String): Boolean =
        call { checked(loginApi().resendLoginOtp(ApplicationLoginApi.OtpRequest(customerId))) }

    suspend fun validateLoginOtp(customerId: String, otp: String): Boolean =
        call { checked(loginApi().validateLoginOtp(ApplicationLoginApi.OtpRequest(customerId, otp))) }

    /** Asks for a code to the mobile number, to set a new PAN with. */
    suspend fun requestPanReset(countryCode: String?, mobileNumber: String?): ApplicationLoginApi.LoginResponse =
        call { loginApi().requestPanReset(ApplicationLoginApi.LoginRequest(countryCode, mobileNumber, null)) }

    suspend fun resendPanResetOtp(customerId: String): Boolean =
        call { checked(loginApi().resendPanResetOtp(ApplicationLoginApi.OtpRequest(customerId))) }

    suspend fun validatePanResetOtp(customerId: String, otp: String): Boolean =
        call { checked(loginApi().validatePanResetOtp(ApplicationLoginApi.OtpRequest(customerId, otp))) }

    suspend fun resetPan(customerId: String, pan: String, confirmPan: String): Boolean =
        call { checked(loginApi().resetPan(ApplicationLoginApi.PanResetRequest(customerId, pan, confirmPan))) }

    /** The applicant's details, with the PAN they created to resume with. */
    private fun registerRequest(draft: ApplicationDraft) =
        FinRegisterRequest().also { draft.fillRegisterRequest(it); it.secondaryReference = draft.secondaryReference }

    /** The pre-launch check of this platform and app version (no token needed). */
    suspend fun isApiAvailable(): PreLaunchCheckerInfoResponse = api().preLaunchCheck("Android", BuildConfig.VERSION_NAME)

    /** The user's application, or null when there is none. */
    suspend fun fetchRetailApplication(userId: String): FinRetailApplicationResponse? = call {
        // Because the result is a Response, a 404 does not throw. No application becomes null,
        // while any other code goes to unwrapRetrofitResult.
        val response = it.fetchRetailApplication(userId)
        if (response.code() == 404) null else response.unwrapRetrofitResult()
    }

    suspend fun createEcApplication(draft: ApplicationDraft): FinCreateECApplicationResponse = call {
        // The draft fills the request. Its identity argument is userId, else occupationDetail,
        // else an empty string.
        val request = FinCreateECApplicationRequest()
        // The account list keeps the logged-in customer's card number in occupationDetail.
        draft.fillEcApplication(request, draft.userId ?: draft.occupationDetail ?: "")
        it.createEcApplication(request)
    }

    suspend fun updateMainApplicant(applicationReference: String, draft: ApplicationDraft, forceRefresh: Boolean): FinMainApplicantResponse = call {
        val request = FinUpdateMainApplicant()
        // The lock flag comes from the draft itself, as it does in submitApplication.
        draft.fillUpdateRequest(request, forceRefresh, draft.isFieldsLocked)
        it.updateMainApplicant(applicationReference, request)
    }

    suspend fun submitApplication(applicationReference: String, draft: ApplicationDraft): FinSubmitResponse = call {
        val request = FinSubmitApplication()
        draft.fillSubmitRequest(request, draft.isFieldsLocked)
        it.submitApplication(applicationReference, request)
    }

    /**
     * requestOtp and resendOtp send the same register request built from the draft, including its
     * secondaryReference.
     */
    suspend fun requestOtp(draft: ApplicationDraft): Any = call { checked(it.requestOtp(registerRequest(draft))) }

    suspend fun resendOtp(draft: ApplicationDraft): Any = call { checked(it.resendOtp(registerRequest(draft))) }

    /**
     * True when the server accepts the code. The applicant is then registered: the draft takes the
     * user id and parent id of the answer, and the reference of the application made for the user.
     */
    suspend fun validateOtp(draft: ApplicationDraft, otp: String): Boolean = call {
        val registered = it.validateOtp(otp, registerRequest(draft)).unwrapRetrofitResult()
        // The draft is updated step by step. If the lookup below fails, userId and
        // parentApplicationId are already set while applicationReference keeps its old value.
        draft.userId = registered.loginId
        draft.parentApplicationId = registered.applicationDetails.applicationData.parentApplicationId
        // The reference comes from a second request for the new login id, not from the validation
        // answer.
        draft.applicationReference = it.fetchRetailApplication(registered.loginId).unwrapRetrofitResult()
            .applicationDetails.applicationData.applicationReferenceNumber
        true
    }

    suspend fun fetchCustomerDetails(): SMGetCustomerDetailsResponse? = call { it.fetchCustomerDetails() }

    suspend fun fetchCustomerEligibility(): SMGetCustomerEligibilityResponse? = call { it.fetchCustomerEligibility() }

    /** Keeps the Open24 number the submitted application was given, on this device. */
    fun saveOtp(value: String) {
        // Stored under KEY_OPEN24 in the private PREFERENCES file; apply writes the change in the
        // background.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_OPEN24, value).apply()
    }

    /**
     * Retrofit does not throw for Response results. This turns a non-2xx code into the
     * HttpException that call and withFinErrors handle.
     */
    private fun checked(response: retrofit2.Response<Void>): Boolean {
        if (!response.isSuccessful) throw HttpException(response)
        return true
    }

    private fun identityApi(): IdentityApi = ApiClients.retrofit().create(IdentityApi::class.java)

    /**
     * With no current draft the reference is an empty string, and the uploads still use it in
     * their requests.
     */
    private fun applicationReference(): String = ApplicationDraft.current?.applicationReference ?: ""

    /** The JSON of the fields, sent in chunks; the listener hears the percentage sent after each. */
    private fun uploadBody(fields: Map<String, Any?>, listener: ProgressListener): RequestBody {
        // The whole JSON is serialised up front, so contentLength is exact before writing starts.
        val bytes = Gson().toJson(fields).toByteArray()
        return object : RequestBody() {
            override fun contentType() = "application/json; charset=utf-8".toMediaType()
            override fun contentLength() = bytes.size.toLong()
            override fun writeTo(sink: BufferedSink) {
                var sent = 0
                while (sent < bytes.size) {
                    // Writes at most 8192 bytes at a time and reports after each chunk. For 20000
                    // bytes the chunks are 8192, 8192 and 3616, reported as 40, 81 and 100.
                    val count = minOf(8192, bytes.size - sent)
                    sink.write(bytes, sent, count)
                    sent += count
                    // Long arithmetic keeps sent * 100 from overflowing Int on large bodies. The
                    // last report is always 100, because the loop ends when sent equals the size.
                    listener.onUploadProgress(sent * 100L / bytes.size)
                }
            }
        }
    }

    suspend fun uploadAddressDocument(image: String, type: SMImageType, listener: ProgressListener): SMAddressVerificationResponse =
        call { identityApi().uploadAddressDocument(applicationReference(), uploadBody(mapOf("image" to image, "imageType" to type.name), listener)) }

    suspend fun uploadIdDocuments(context: Context, front: String, back: String?, type: String, listener: ProgressListener): SMIdVerificationResponse =
        call { identityApi().uploadIdDocuments(applicationReference(), uploadBody(mapOf("front" to front, "back" to back, "documentType" to type), listener)) }

    suspend fun uploadSelfieImage(image: String, requestCounter: Int, listener: ProgressListener): SMSelfieVerificationResponse =
        call { identityApi().uploadSelfieImage(applicationReference(), uploadBody(mapOf("image" to image, "requestCounter" to requestCounter), listener)) }

    /** Registers this device for the customer the selfie token names. */
    suspend fun registerDeviceOnServer(token: String): SMDeviceRegistrationResponse = call {
        // This call reports no progress, so an empty listener fills the upload body's parameter.
        identityApi().registerDevice(applicationReference(), uploadBody(mapOf("token" to token), object : ProgressListener {
            override fun onUploadProgress(progress: Long) {}
        }))
    }

    companion object {
        /**
         * The file and key names used by the preferences that saveOtp writes.
         */
        const val PREFERENCES = "account_application"
        const val KEY_OPEN24 = "open24Number"
    }
}
