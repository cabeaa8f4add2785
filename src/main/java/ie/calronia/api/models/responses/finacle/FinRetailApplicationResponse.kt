package ie.calronia.api.models.responses.finacle

import ie.calronia.api.models.general.finacle.FinApplicationStage
import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinMainApplicant

/** An application stored on the server, read back to resume it. */
class FinRetailApplicationResponse : FinResponse() {
    lateinit var applicationDetails: ApplicationDetails
    lateinit var mainApplicant: FinMainApplicant
    lateinit var custom: FinCustom

    /** The stage the application stopped at, named by its launching section (null if none). */
    val applicationStage: FinApplicationStage?
        get() = FinApplicationStage.values().firstOrNull { it.name == applicationDetails.applicationData.launchingSection }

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
