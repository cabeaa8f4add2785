/*
 * A request body filled field by field before sending, with the contact preferences held as one
 * string.
 */
package ie.calronia.api.models.requests.finacle

import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinMainApplicant

/** Creates a new retail application from the draft. */
class FinRetailApplicationRequest {
    var applicant: FinMainApplicant? = null
    var custom: FinCustom? = null
    var launchingSection: String? = null
    var contactPreferences: String = ""

    fun setContactPreferences(sms: Boolean, email: Boolean, online: Boolean, phone: Boolean) {
        // A null from the formatter becomes an empty string, which keeps the field non-null.
        contactPreferences = FinMainApplicant.formatContactPreferences(sms, email, online, phone) ?: ""
    }
}
