package ie.calronia.api.models.responses.finacle

import com.google.gson.annotations.SerializedName as c

import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinMainApplicant

/**
 * Represents the response from a Finacle register request.
 *
 */
class FinRegisterResponse {
    /**
     * The custom and mainApplicant getters walk down through applicationData; an unassigned
     * lateinit at any level throws UninitializedPropertyAccessException rather than yielding null.
     */
    @c("applicationDetails") lateinit var applicationDetails: FinApplicationDetails
    /**
     * loginId throws the same way if userInfo was never assigned.
     */
    @c("userInfo") lateinit var userInfo: FinUserInfo

    /**
     * @return the custom object in the applicationData.
     */
    val custom: FinCustom
        get() = applicationDetails.applicationData.custom

    /**
     * @return the loginId.
     */
    val loginId: String
        get() = userInfo.loginUserId

    /**
     * @return the mainApplicant object.
     */
    val mainApplicant: FinMainApplicant
        get() = applicationDetails.applicationData.applicantDetails.mainApplicant

    /**
     * Represents the userInfo object in a Finacle result.
     *
     */
    data class FinUserInfo(
            @c("loginUserId") var loginUserId: String
    )

    /**
     * Represents the applicationDetails object in a Finacle result.
     *
     */
    class FinApplicationDetails {
        @c("applicationData") lateinit var applicationData: FinApplicationData
    }

    /**
     * Represents the applicationData object in a Finacle result.
     *
     */
    class FinApplicationData {
        /**
         * These are non-null lateinit, so an unassigned field fails only when first read, not when
         * the object is built.
         */
        @c("applicantDetails") lateinit var applicantDetails: FinApplicantDetails
        @c("custom") lateinit var custom: FinCustom
        @c("parentApplicationId") lateinit var parentApplicationId: String
    }

    /**
     * Represents the applicantDetails object in a Finacle result.
     *
     */
    class FinApplicantDetails {
        @c("mainApplicant") lateinit var mainApplicant: FinMainApplicant
    }
}
