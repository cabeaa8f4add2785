/*
 * Declares the Retrofit suspend endpoints used by the account application: the pre-launch check,
 * the retail application lookup, creating, updating and submitting an application, one-time code
 * requests, and customer details and eligibility. Methods that return a plain body type throw
 * HttpException on an error status. Methods that return Response hand the status back for the
 * caller to check.
 */
package ie.calronia.ptsbandroid.documents.lookup

import ie.calronia.api.models.requests.finacle.FinCreateECApplicationRequest
import ie.calronia.api.models.requests.finacle.FinRegisterRequest
import ie.calronia.api.models.requests.finacle.FinSubmitApplication
import ie.calronia.api.models.requests.finacle.FinUpdateMainApplicant
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse
import ie.calronia.api.models.responses.finacle.FinCreateECApplicationResponse
import ie.calronia.api.models.responses.finacle.FinMainApplicantResponse
import ie.calronia.api.models.responses.finacle.FinRegisterResponse
import ie.calronia.api.models.responses.finacle.FinRetailApplicationResponse
import ie.calronia.api.models.responses.finacle.FinSubmitResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerDetailsResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerEligibilityResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The account application's backend calls (the DP access token is added by ApiClients). */
interface AccountApplicationApi {
    /**
     * Takes platform and version as query parameters; the repository calls it directly, without
     * the token step.
     */
    @GET("prelaunch")
    suspend fun preLaunchCheck(@Query("platform") platform: String, @Query("version") version: String): PreLaunchCheckerInfoResponse

    /** 404 when the user has no application. */
    @GET("application/retail/{userId}")
    suspend fun fetchRetailApplication(@Path("userId") userId: String): Response<FinRetailApplicationResponse>

    /**
     * Throws HttpException on an error status; the repository fills the request from the draft.
     */
    @POST("application/ec")
    suspend fun createEcApplication(@Body request: FinCreateECApplicationRequest): FinCreateECApplicationResponse

    /**
     * The application reference is part of the path, as it is for submitApplication.
     */
    @PUT("application/{ref}/applicant")
    suspend fun updateMainApplicant(@Path("ref") applicationReference: String, @Body request: FinUpdateMainApplicant): FinMainApplicantResponse

    @POST("application/{ref}/submit")
    suspend fun submitApplication(@Path("ref") applicationReference: String, @Body request: FinSubmitApplication): FinSubmitResponse

    /**
     * With Response<Void>, success or failure is read from the status code alone, since there is
     * no body.
     */
    @POST("application/otp")
    suspend fun requestOtp(@Body request: FinRegisterRequest): Response<Void>

    @POST("application/otp/resend")
    suspend fun resendOtp(@Body request: FinRegisterRequest): Response<Void>

    /** A right code registers the new applicant: the answer names the user and the application made. */
    @POST("application/otp/{otp}/validate")
    suspend fun validateOtp(@Path("otp") otp: String, @Body request: FinRegisterRequest): Response<FinRegisterResponse>

    @GET("customer/details")
    suspend fun fetchCustomerDetails(): SMGetCustomerDetailsResponse?

    @GET("customer/eligibility")
    suspend fun fetchCustomerEligibility(): SMGetCustomerEligibilityResponse?
}
