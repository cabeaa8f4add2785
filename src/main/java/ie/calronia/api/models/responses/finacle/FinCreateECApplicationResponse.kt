/*
 * Maps the server's nested answer to creating an existing-customer application: the application's
 * reference and parent id, and the record ids made for the main applicant. Reading a lateinit
 * container throws UninitializedPropertyAccessException if the JSON left it out.
 */
package ie.calronia.api.models.responses.finacle

/** Answer to creating an existing-customer application: the ids the server gave it. */
class FinCreateECApplicationResponse : FinResponse() {
    lateinit var applicationDetails: ApplicationDetails

    class ApplicationDetails {
        lateinit var applicationData: ApplicationData
    }

    class ApplicationData {
        var parentApplicationId: String? = null
        var applicationReferenceNumber: String? = null
        lateinit var applicantDetails: ApplicantDetails
    }

    class ApplicantDetails {
        lateinit var mainApplicant: MainApplicant
    }

    class MainApplicant {
        var customerDetailId: String = ""
        var contactEmailListId: String = ""
        var addressDetailId: String = ""
        var contactPhoneListId: String = ""
        var contactDetailId: String = ""
    }
}
