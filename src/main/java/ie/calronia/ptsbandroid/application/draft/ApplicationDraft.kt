/*
 * Holds one retail application in progress as a mutable draft, reached through the companion's
 * shared current instance. Data comes in through loadFromResponse, which copies the server's
 * applicant and custom objects into flat properties; isFieldsLocked keeps identity fields from
 * being overwritten. Data goes out through the fill methods, which copy the flat properties back
 * onto the reused mainApplicant and custom objects and attach those same instances to the request
 * model. Birth dates are held as dd/MM/yyyy in the draft and converted to a millisecond timestamp
 * with a literal trailing Z when sent. launchingSection, set by loading, by fillEcApplication or
 * by fillRetailRequest, decides which custom fields later updates send.
 */
package ie.calronia.ptsbandroid.application.draft

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import ie.calronia.api.models.general.finacle.FinAddress
import ie.calronia.api.models.general.finacle.FinApplicationStage
import ie.calronia.api.models.general.finacle.FinCustom
import ie.calronia.api.models.general.finacle.FinCustomApplicantData
import ie.calronia.api.models.general.finacle.FinMainApplicant
import ie.calronia.api.models.general.servicemesh.SMAddress
import ie.calronia.api.models.requests.finacle.FinCreateECApplicationRequest
import ie.calronia.api.models.requests.finacle.FinRegisterRequest
import ie.calronia.api.models.requests.finacle.FinRetailApplicationRequest
import ie.calronia.api.models.requests.finacle.FinSubmitApplication
import ie.calronia.api.models.requests.finacle.FinUpdateMainApplicant
import ie.calronia.api.models.responses.finacle.FinChannelContext
import ie.calronia.api.models.responses.finacle.FinRetailApplicationResponse

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatterBuilder

class ApplicationDraft {

    /** Serialized channel context JSON */
    var applicationContext: String? = null
    var userId: String? = null

    var residentialDetails: String? = null

    var addressLine: String? = null

    var residingSince: DateTime? = null
    var secondaryReference: String? = null

    // submitted fields from application
    var title: String? = null
    /** Display text of the title and gender picked (the lookup values of their keys) */
    var titleValue: String? = null
    var genderValue: String? = null
    var firstName: String? = null
    var middleName: String? = null
    var lastName: String? = null
    var gender: String? = null
    var dateOfBirth: String? = null
    var preferredName: String? = null
    var phoneNumber: String? = null
    var secondaryPhone: String? = null
    var emailId: String? = null
    var countryCode: String? = null
    /**
     * Loaded in loadCustom from the application contact preference list and sent through
     * setContactPreferences on custom and, in fillRetailRequest, on the request too.
     */
    var contactBySms: Boolean = false
    var contactByOnline: Boolean = false
    var contactByPhone: Boolean = false
    var contactByEmail: Boolean = false
    var maritalStatus: String? = null
    var noOfDependents: String? = null
    var resStatus: String? = null
    var employmentStatus: String? = null
    var occupation: String? = null
    var occupationDetail: String? = null
    var industry: String? = null
    var genderType: String? = null
    var nationalOf: String? = null
    var taxResidency: String? = null
    var countryOfResidence: String? = null
    var countryOfBirth: String? = null
    /**
     * Null means no value is known, and fillCustomApplicantData then leaves the request field
     * alone; a value is sent as Y or N only in the additional section and only while fields are
     * unlocked.
     */
    var relatedSeniorParty: Boolean? = null
    var branchName: String? = null
    var branchCounty: String? = null
    var branchId: String? = null
    var motherMaidenName: String? = null
    var sourceOfFunds: String? = null
    var reasonForOpeningAccount: String? = null
    var monthlyLodgements: String? = null
    /**
     * Nullable so that an unanswered question is not sent; once set, it is written as Y or N.
     */
    var usCitizen: Boolean? = null
    var usTaxpayerIdentificationNumber: String? = null
    var nonIrishResident: Boolean? = null
    var otherCountryOfTaxResidence: String? = null
    var otherCountryTaxIdNumber: String? = null
    var marketingConsent: Boolean? = null
    var thirdPartyConsent: Boolean? = null
    /**
     * These five flags are sent through setOtherContactPreferences but are never set by
     * loadCustom, so they keep their local values after a load.
     */
    var contactByBranch: Boolean = false
    var contactByPost: Boolean = false
    var contactByCourier: Boolean = false
    var contactByMail: Boolean = false
    var contactByFax: Boolean = false
    var isReviewed: Boolean = false
    var loadedFromServer: Boolean = false
    /**
     * Controls two later steps: relatedSeniorParty is only sent, and fillUpdateRequest only calls
     * fillCustomApplicantData, when this equals LAUNCHING_SECTION_ADDITIONAL.
     */
    var launchingSection: String? = null
    var parentApplicationId: String? = null
    /**
     * Copied into the register, submit and update requests only when non-null, and makes
     * canExitWithoutPrompt return true.
     */
    var applicationReference: String? = null
    var accountType: String? = null
    /** When set, personal details are not overwritten when loading from the server */
    var isFieldsLocked: Boolean = false

    var isShowSummary: Boolean = true


    /**
     * Replaced by loadCustom and then changed in place by each fill method before being handed to
     * the request.
     */
    var custom = FinCustom()

    var mainApplicant = FinMainApplicant()
        set(value) {
            // The assignment comes first so that this.mainApplicant below already refers to the
            // new value, and the id copied is the new applicant's own.
            field = value

            // Copy the root address detail id onto the home address
            if (!value.addressDetailId.isNullOrEmpty() && this.mainApplicant.hasHomeAddress()) {
                this.mainApplicant.homeAddress.addressDetailId = this.mainApplicant.addressDetailId
            }
        }

    var isEditable: Boolean = true

    var draftStatus: DraftStatus? = null

    var isReadOnly: Boolean = true

    var isLinkedToBranch: Boolean = false

    /**
     * The one way to the draft in progress: ApplicationDraft.current from Kotlin,
     * ApplicationDraft.Companion.getCurrent() from Java.
     */
    companion object {
        /**
         * Format of dateOfBirth as held in the draft; formatDate converts into it and toIsoDate
         * converts out of it.
         */
        val dateFormat = "dd/MM/yyyy"
        val placeholderDate = "01/01/1900"
        /**
         * Single shared draft, null until createNew; maskedPhoneNumber dereferences it with !!, so
         * it throws while this is null.
         */
        var current: ApplicationDraft? = null

        /** Starts a new current draft */
        fun createNew() {
            current = ApplicationDraft()
        }

        fun hasCurrent(): Boolean {
            return current != null
        }

        /** Converts an ISO date time string to the display date format */
        fun formatDate(date: String): String {
            // The input must match the pattern exactly, with milliseconds and no zone, or Joda
            // throws IllegalArgumentException; for example "1990-05-17T00:00:00.000" becomes
            // "17/05/1990".
            val parser = DateTimeFormatterBuilder()
                    .appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .toFormatter()

            val isoDate = parser.parseDateTime(date)

            return DateTimeFormat.forPattern(dateFormat)
                    .print(isoDate)
        }
    }


    /**
     * Maps null to an empty string, true to "Y" and false to "N", so an unanswered consent is
     * still written, as "".
     */
    private fun toYesNo(b: Boolean?): String {
        if (b == null) return ""
        return if (b) {
            "Y"
        } else {
            "N"
        }
    }

    /**
     * For example "17/05/1990" is parsed as midnight in the default zone and returned as
     * "1990-05-17T00:00:00.000Z".
     */
    private fun toIsoDate(date: String): String {
        val parser = DateTimeFormat.forPattern(dateFormat)

        val isoDate = parser.parseDateTime(date)

        return formatIsoDateTime(isoDate)
    }

    private fun formatIsoDateTime(date: DateTime): String {
        // The fields printed are those of the DateTime in its own zone; the Z is literal text and
        // no conversion to UTC takes place.
        return DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .toFormatter()
            .print(date) + "Z"
    }

    private fun loadFromApplicant(fpa: FinMainApplicant) {

        // Identity fields are copied only while unlocked, and the profile fields below are copied
        // either way; dateOfBirth goes through formatDate, so it must be in the server's timestamp
        // form.
        if (!this.isFieldsLocked) {
            this.title = fpa.title
            this.firstName = fpa.firstName
            this.middleName = fpa.middleName
            this.lastName = fpa.lastName
            this.gender = fpa.gender
            this.dateOfBirth = formatDate(fpa.dateOfBirth)
            this.countryCode = fpa.countryCode
            this.phoneNumber = fpa.phoneNumber
        }

        this.emailId = fpa.emailId
        this.employmentStatus = fpa.employmentStatus
        this.occupation = fpa.occupation
        this.noOfDependents = fpa.noOfDependents
        this.countryOfBirth = fpa.countryOfBirth
        this.nationalOf = fpa.nationalOf
        this.maritalStatus = fpa.maritalStatus
        this.resStatus = fpa.resStatus
        // Assigned last and through the custom setter, so the root addressDetailId is also copied
        // onto the home address.
        this.mainApplicant = fpa
    }

    private fun loadCustom(c: FinCustom) {
        // Each flag is true only when its key appears in the list; an absent key clears any flag
        // set earlier.
        val contactPrefs = c.applicationData.applicationContactPref
        this.contactBySms = contactPrefs.contains(FinMainApplicant.CONTACT_SMS)
        this.contactByEmail = contactPrefs.contains(FinMainApplicant.CONTACT_EMAIL)
        this.contactByOnline = contactPrefs.contains(FinMainApplicant.CONTACT_ONLINE)
        this.contactByPhone = contactPrefs.contains(FinMainApplicant.CONTACT_PHONE)

        // Any exception while reading branch data is printed and ignored, so the steps below still
        // run; fields assigned before the failure keep their new values.
        try {
            this.branchName = c.applicantData.branchName
            this.branchCounty = c.applicantData.branchCounty
            this.branchId = c.applicantData.branchId
        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (!this.isFieldsLocked && c.applicantData.relatedSeniorParty != null)
            // The comparison is case-sensitive, so only "Y" gives true; "y" or any other text
            // gives false, while a null value leaves the current flag unchanged.
            this.relatedSeniorParty = c.applicantData.relatedSeniorParty.equals("Y", ignoreCase = false)

        this.custom = c
    }

    fun fillCustomApplicantData(custom: FinCustom) {
        // Creates applicantData when it is missing, so the assignments below never need to check
        // for it.
        if (!custom.hasApplicantData()) {
            custom.applicantData = FinCustomApplicantData()
        }

        // Consents are always written, so a null answer overwrites any earlier value with "".
        custom.applicantData.marketingConsent = toYesNo(this.marketingConsent)
        custom.applicantData.thirdPartyConsent = toYesNo(this.thirdPartyConsent)

        // Always cleared, whatever value the custom object held before.
        custom.applicantData.mrktAndThrdPrtyContPref = ""

        custom.applicantData.setOtherContactPreferences(this.contactByBranch, this.contactByFax, this.contactByMail, this.contactByCourier,
                this.contactByPost)
        // Most optional fields overwrite only when set, so values loaded from the server survive;
        // otherCountryOfTaxResidence and industry are instead cleared to "" when null.
        if (sourceOfFunds != null) {
            custom.applicantData.sourceOfFunds = sourceOfFunds!!
        }
        if (reasonForOpeningAccount != null) {
            custom.applicantData.reasonForOpeningAccount = reasonForOpeningAccount!!
        }
        if (monthlyLodgements != null) {
            custom.applicantData.monthlyLodgements = monthlyLodgements!!
        }
        if (usCitizen != null) {
            custom.applicantData.usCitizen = toYesNo(usCitizen)
        }
        if (usTaxpayerIdentificationNumber != null) {
            custom.applicantData.usTaxpayerIdentificationNumber = usTaxpayerIdentificationNumber!!
        }
        if (nonIrishResident != null) {
            custom.applicantData.nonIrishresident = toYesNo(nonIrishResident)
        }
        if (otherCountryOfTaxResidence != null) {
            custom.applicantData.otherCountryOfTaxResidence = otherCountryOfTaxResidence!!
        } else {
            custom.applicantData.otherCountryOfTaxResidence = ""
        }
        if (otherCountryTaxIdNumber != null) {
            custom.applicantData.otherCountryTaxIdNumber = otherCountryTaxIdNumber!!
        }
        if (motherMaidenName != null) {
            custom.applicantData.motherMaidenName = motherMaidenName!!
        }
        if (industry != null) {
            custom.applicantData.industry = industry!!
        } else {
            custom.applicantData.industry = ""
        }

        if (branchId != null) {
            // Dashes are removed, so "12-34-56" is sent as "123456"; name and county are only
            // written together with an id.
            val substringOfBranchId = branchId?.replace("-", "")
            custom.applicantData.branchId = substringOfBranchId!!
            // A null branch name or county is sent as an empty string.
            custom.applicantData.branchName = branchName ?: ""
            custom.applicantData.branchCounty = branchCounty ?: ""
        }

        // Sent only in the additional section and only while unlocked.
        if (relatedSeniorParty != null && this.launchingSection == FinApplicationStage.keys.LAUNCHING_SECTION_ADDITIONAL
                && !this.isFieldsLocked) {
            custom.applicantData.relatedSeniorParty = this.toYesNo(this.relatedSeniorParty)
        }
    }

    /** Load the draft from an application returned by the server.
     * @param userId the application user ID
     * @param app API response holding the application
     */
    fun loadFromResponse(userId: String, app: FinRetailApplicationResponse) {
        // isFieldsLocked must be set before this call, because both loadFromApplicant and
        // loadCustom read it; loadFromApplicant runs first and replaces mainApplicant.
        this.applicationReference = app.applicationDetails.applicationData.applicationReferenceNumber
        this.parentApplicationId = app.applicationDetails.applicationData.parentApplicationId
        this.launchingSection = app.applicationDetails.applicationData.launchingSection
        app.applicationDetails.applicationData.selfieVerifyAttemptOver
        app.applicationDetails.applicationData.addressVerifyAttemptOver
        app.applicationDetails.applicationData.idVerifyAttemptOver
        this.userId = userId
        this.loadedFromServer = true
        this.loadFromApplicant(app.mainApplicant)
        this.loadCustom(app.custom)
    }

    /** Fill the application from EC pre-loaded values.
     * @param req API Model to receive data
     * @param cifId the customer's CIF ID
     */
    fun fillEcApplication(req: FinCreateECApplicationRequest, cifId: String) {
        // The request's own main applicant is filled here, not this.mainApplicant; emailId must be
        // set or the !! throws.
        req.applicationDetails.applicationData.applicantDetails.mainApplicant.cifId = cifId
        req.applicationDetails.applicationData.applicantDetails.mainApplicant.emailId = this.emailId!!

        req.applicationDetails.applicationData.custom.setContactPreferences(this.contactBySms, this.contactByEmail,
                this.contactByOnline, this.contactByPhone)
        req.applicationDetails.applicationData.custom.applicationData.existingCustomer = "Y"

        // residentOfIreland is set to Y only when applicantData had to be created here; an
        // existing block keeps its own value.
        if (!req.applicationDetails.applicationData.custom.hasApplicantData()) {
            req.applicationDetails.applicationData.custom.applicantData = FinCustomApplicantData()
            req.applicationDetails.applicationData.custom.applicantData.residentOfIreland = "Y"
        }

        // Stored on the draft too, so a later fillUpdateRequest also runs fillCustomApplicantData.
        this.launchingSection = FinApplicationStage.keys.LAUNCHING_SECTION_ADDITIONAL
        req.applicationDetails.applicationData.launchingSection = this.launchingSection!!
    }

    /** Fill the application from register form values.
     * @param req API Model to receive data
     */
    fun fillRegisterRequest(req: FinRegisterRequest) {
        // Runs with existing false, so every identity field except middleName must be set;
        // launchingSection is then copied even when null.
        this.fillApplicant(this.mainApplicant)
        req.applicant = this.mainApplicant

        this.applyContactPreferences(this.custom)
        this.fillCustomApplicantData(this.custom)
        req.custom = this.custom

        if (this.applicationReference != null) {
            req.applicationReference = this.applicationReference!!
        }

        if (this.parentApplicationId != null) {
            req.applicationParentId = this.parentApplicationId!!
        }

        req.launchingSection = this.launchingSection
    }

    fun fillRetailRequest(req: FinRetailApplicationRequest) {
        // Repeats the identity part of fillApplicant but sends no profile fields, marks the
        // applicant as not submitted and moves the draft to the identity section.
        this.mainApplicant.countryCode = this.countryCode!!
        this.mainApplicant.dateOfBirth = this.toIsoDate(this.dateOfBirth!!)
        this.mainApplicant.emailId = this.emailId!!
        this.mainApplicant.firstName = this.firstName!!
        this.mainApplicant.lastName = this.lastName!!
        if (this.middleName != null) {
            mainApplicant.middleName = this.middleName!!
        }
        this.mainApplicant.gender = this.gender!!
        this.mainApplicant.phoneNumber = this.phoneNumber!!
        this.mainApplicant.title = this.title!!
        this.mainApplicant.setSubmitted("N")

        req.applicant = this.mainApplicant

        this.applyContactPreferences(this.custom)
        this.fillCustomApplicantData(this.custom)
        req.custom = this.custom

        val launchingSection = FinApplicationStage.keys.LAUNCHING_SECTION_IDENTITY
        this.launchingSection = launchingSection
        req.launchingSection = launchingSection

        req.setContactPreferences(this.contactBySms, this.contactByEmail,
                this.contactByOnline, this.contactByPhone)
    }

    fun fillSubmitRequest(req: FinSubmitApplication, existing:Boolean) {
        // existing both skips the identity fields and marks the application as an existing
        // customer's; launchingSection is left as it is.
        this.fillApplicant(this.mainApplicant,existing)
        req.applicant = this.mainApplicant

        this.applyContactPreferences(this.custom,existing)
        this.fillCustomApplicantData(this.custom)
        req.custom = this.custom

        if (this.applicationReference != null) {
            req.applicationReference = this.applicationReference!!
        }
        if (this.parentApplicationId != null) {
            req.applicationParentId = this.parentApplicationId!!
        }
    }

    fun fillUpdateRequest(req: FinUpdateMainApplicant, submitted: Boolean, existing:Boolean) {
        this.fillApplicant(this.mainApplicant, existing)
        // When submitted is false, the submitted flag, terms and deposit-scheme values already on
        // the objects are left as they are rather than reset.
        if(submitted)
            this.mainApplicant.setSubmitted("Y")

        req.applicant = this.mainApplicant

        if (!this.custom.hasApplicantData()) {
            this.custom.applicantData = FinCustomApplicantData()
        }

        if (submitted) custom.applicantData.termsNConditions = "Y"

        if (submitted) custom.applicantData.depositGuaranteeScheme = "Y"
        this.applyContactPreferences(this.custom, existing)
        if (this.launchingSection == FinApplicationStage.keys.LAUNCHING_SECTION_ADDITIONAL) {
            this.fillCustomApplicantData(this.custom)
        }
        req.custom = this.custom

        if (this.applicationReference != null) {
            req.applicationReference = this.applicationReference!!
        }
        if (this.parentApplicationId != null) {
            req.applicationParentId = this.parentApplicationId!!
        }
        // Copied only when set, unlike fillRegisterRequest, which also copies a null.
        this.launchingSection?.let { req.launchingSection = it }
    }

    fun serializeContext(ctx: FinChannelContext?) {
        // UPPER_CAMEL_CASE sends a field such as channelId under the name ChannelId; Gson turns a
        // null ctx into the text "null".
        val writer = GsonBuilder()
        writer.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
        var json = writer.create().toJson(ctx)
        // Carriage returns and line feeds are stripped so that the stored context is one line.
        json = json.replace("\n", "")
        json = json.replace("\r", "")
        this.applicationContext = json
    }

    /** Set home address and its residing from date */
    fun setHomeAddress(address: SMAddress, residingSince: DateTime) {
        // The home address is replaced with a new object built from the service address, and the
        // date is stored in the same Z-suffixed form as dateOfBirth, such as
        // "2015-03-01T00:00:00.000Z".
        this.mainApplicant.homeAddress = FinAddress(address)
        this.mainApplicant.homeAddress.residingFromDate = formatIsoDateTime(residingSince)
    }

    /** Resets the personal details fields so user may set again.
     * @param keepEmail if true, the email is kept.
     */
    fun resetPersonalDetails(keepEmail: Boolean) {
        // Clears only profile fields; identity fields, countryOfBirth and nationalOf are kept, and
        // after a reset fillApplicant sends occupation as "" while leaving the other cleared
        // fields unchanged on the applicant.
        this.maritalStatus = null
        this.noOfDependents = null
        this.resStatus = null
        this.employmentStatus = null
        this.occupation = null
        this.industry = null
        if (!keepEmail) this.emailId = null
    }

    /**
     * For a new customer, every identity field except middleName must be set, or the !! checks
     * throw. Existing customers skip them and only email and profile fields are sent.
     */
    fun fillApplicant(applicant: FinMainApplicant, existing:Boolean=false) {
        if(!existing){
            applicant.countryCode = this.countryCode!!
            applicant.dateOfBirth = this.toIsoDate(this.dateOfBirth!!)
            applicant.firstName = this.firstName!!
            this.middleName?.let { applicant.middleName = it }
            applicant.lastName = this.lastName!!
            applicant.gender = this.gender!!
            applicant.phoneNumber = this.phoneNumber!!
            applicant.title = this.title!!
        }
        // Required whether or not the customer is existing, so a null email throws here in both
        // cases.
        applicant.emailId = this.emailId!!

        this.resStatus?.let{ applicant.resStatus = it }


        // Unlike the optional fields around it, a null occupation clears the applicant's value to
        // "" instead of keeping it.
        if(this.occupation != null)
            applicant.occupation = this.occupation!!
        else
            applicant.occupation = ""

        if(this.countryOfBirth != null)
            applicant.countryOfBirth = this.countryOfBirth!!

        this.nationalOf?.let{applicant.nationalOf = it}
        this.maritalStatus?.let{applicant.maritalStatus = it}
        this.noOfDependents?.let{applicant.noOfDependents = it}
        this.employmentStatus?.let{ applicant.employmentStatus = it }
    }

    fun applyContactPreferences(custom: FinCustom, existing:Boolean=false) {
        // true marks the customer as existing, but false never resets a Y set earlier.
        if(existing) {
            custom.applicationData.existingCustomer = "Y" }
        custom.setContactPreferences(this.contactBySms, this.contactByEmail, this.contactByOnline, this.contactByPhone)
    }

    /** True when the application is saved with the bank, so leaving it loses nothing */
    fun canExitWithoutPrompt(): Boolean = applicationReference != null

    /** Phone number of the current draft with all but the last four digits masked */
    val maskedPhoneNumber: String
        get() {

            // Reads the companion's current draft, not this instance, and throws when none exists;
            // "0871234567" becomes "******4567", and numbers shorter than five characters give "".
            val current = current
            if (current!!.phoneNumber != null && current.phoneNumber!!.length >= 5)
                return current.phoneNumber!!.substring(current.phoneNumber!!.length - 4).padStart(current.phoneNumber!!.length, '*');
            else return ""
        }

}
