package ie.calronia.api.models.responses.finacle

import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinMainApplicant

/** An application stored on the server, read back to resume it. */
class FinRetailApplicationResponse : FinResponse() {
    lateinit var applicationDetails: ApplicationDetails
    lateinit var mainApplicant: FinMainApplicant
    lateinit var custom: FinCustom

    class ApplicationDetails {
        lateinit var applicationData: ApplicationData
    }

    class ApplicationData {
        var applicationReferenceNumber: String? = null
        var parentApplicationId: String? = null
        var launchingSection: String? = null
        var selfieVerifyAttemptOver: String? = null
        var addressVerifyAttemptOver: String? = null
        var idVerifyAttemptOver: String? = null
    }
}
