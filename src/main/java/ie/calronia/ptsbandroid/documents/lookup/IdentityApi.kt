/*
 * Declares four suspend Retrofit calls. Each posts a request body built by the caller to a path
 * under one application's reference, and returns that step's verification or registration answer.
 * The reference fills the {ref} segment, so a call needs an application reference first. As with
 * any suspend Retrofit call that returns a plain body type, a non-2xx answer is thrown rather than
 * returned.
 */
package ie.calronia.ptsbandroid.documents.lookup

import ie.calronia.api.models.responses.servicemesh.SMAddressVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMDeviceRegistrationResponse
import ie.calronia.api.models.responses.servicemesh.SMIdVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMSelfieVerificationResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The application's identity checks: documents and selfies go up as Base64 in a JSON body. */
interface IdentityApi {
    @POST("application/{ref}/identity/address")
    suspend fun uploadAddressDocument(@Path("ref") applicationReference: String, @Body body: RequestBody): SMAddressVerificationResponse

    @POST("application/{ref}/identity/document")
    suspend fun uploadIdDocuments(@Path("ref") applicationReference: String, @Body body: RequestBody): SMIdVerificationResponse

    @POST("application/{ref}/identity/selfie")
    suspend fun uploadSelfieImage(@Path("ref") applicationReference: String, @Body body: RequestBody): SMSelfieVerificationResponse

    @POST("application/{ref}/identity/device")
    suspend fun registerDevice(@Path("ref") applicationReference: String, @Body body: RequestBody): SMDeviceRegistrationResponse
}
