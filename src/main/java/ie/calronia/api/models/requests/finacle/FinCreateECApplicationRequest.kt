package ie.calronia.api.models.requests.finacle

import ie.calronia.api.models.general.finacle.FinCustom

/** Creates an application for an existing customer (EC), identified by the CIF id. */
class FinCreateECApplicationRequest {
    var applicationDetails = ApplicationDetails()

    class ApplicationDetails {
        var applicationData = ApplicationData()
    }

    class ApplicationData {
        var applicantDetails = ApplicantDetails()
        var custom = FinCustom()
        var launchingSection: String = ""
    }

    class ApplicantDetails {
        var mainApplicant = MainApplicant()
    }

    class MainApplicant {
        var cifId: String = ""
        var emailId: String = ""
    }
}
