package ie.calronia.ptsbandroid.documents.lookup

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend calls that resume an application: log in by mobile number and PAN, the one-time
 * code the server then sends by SMS, and the PAN reset.
 */
interface ApplicationLoginApi {
    class LoginRequest(val countryCode: String?, val mobileNumber: String?, val pan: String?)

    /** The applicant found, and the mobile number the code went to, with most digits hidden. */
    class LoginResponse(val customerId: String, val mobileRedacted: String)

    class OtpRequest(val customerId: String, val otp: String? = null)

    class PanResetRequest(val customerId: String, val pan: String, val confirmPan: String)

    @POST("application/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("application/login/otp/resend")
    suspend fun resendLoginOtp(@Body request: OtpRequest): Response<Void>

    @POST("application/login/otp/validate")
    suspend fun validateLoginOtp(@Body request: OtpRequest): Response<Void>

    @POST("application/pan/reset")
    suspend fun requestPanReset(@Body request: LoginRequest): LoginResponse

    @POST("application/pan/reset/otp/resend")
    suspend fun resendPanResetOtp(@Body request: OtpRequest): Response<Void>

    @POST("application/pan/reset/otp/validate")
    suspend fun validatePanResetOtp(@Body request: OtpRequest): Response<Void>

    @POST("application/pan")
    suspend fun resetPan(@Body request: PanResetRequest): Response<Void>
}
