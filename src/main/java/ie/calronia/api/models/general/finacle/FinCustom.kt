package ie.calronia.api.models.general.finacle

/** The application's custom data: contact preferences and the applicant's extra answers. */
class FinCustom {
    var applicationData = FinCustomApplicationData()
    lateinit var applicantData: FinCustomApplicantData

    fun hasApplicantData(): Boolean = ::applicantData.isInitialized

    /** Joins the chosen channels, e.g. "SMS|Email"; "" when none is chosen. */
    fun setContactPreferences(sms: Boolean, email: Boolean, online: Boolean, phone: Boolean) {
        applicationData.applicationContactPref =
            FinMainApplicant.formatContactPreferences(sms, email, online, phone) ?: ""
    }

    class FinCustomApplicationData {
        var applicationContactPref: String = ""
        var existingCustomer: String = "N"
    }
}
