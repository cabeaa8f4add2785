package ie.calronia.api.models.requests.finacle

import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinMainApplicant

/** Sends the draft's applicant and custom data for an application. */
class FinRegisterRequest {
    var applicant: FinMainApplicant? = null
    var custom: FinCustom? = null
    var applicationReference: String? = null
    var applicationParentId: String? = null
    var launchingSection: String? = null
    /** The PAN the applicant created, to resume the application with. */
    var secondaryReference: String? = null
}
