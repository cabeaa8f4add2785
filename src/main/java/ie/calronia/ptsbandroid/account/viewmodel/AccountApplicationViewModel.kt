/*
 * Drives the account application flow for its screens. It keeps the working state in the shared
 * ApplicationDraft.current object and reports the progress of each server call through a
 * ResultLiveData. Setter methods copy screen input or server responses into the draft. Network
 * methods mark their result as loading, run the repository call on Dispatchers.IO inside
 * viewModelScope, then post success or error. checkHasApplication is the one call that can create
 * the draft the other members depend on. Results declared var can be replaced by the matching
 * reset method, so observers must read the property again after a reset.
 */
package ie.calronia.ptsbandroid.account.viewmodel

import android.net.Uri
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ie.calronia.api.models.general.finacle.FinAddress
import ie.calronia.api.models.general.servicemesh.SMAddress
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse
import ie.calronia.api.models.responses.finacle.FinCreateECApplicationResponse
import ie.calronia.api.models.responses.finacle.FinMainApplicantResponse
import ie.calronia.api.models.responses.finacle.FinRetailApplicationResponse
import ie.calronia.api.models.responses.finacle.FinSubmitResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerDetailsResponse
import ie.calronia.api.models.responses.servicemesh.SMGetCustomerEligibilityResponse

import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.application.draft.DraftStatus
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.parcelize.Parcelize

import org.joda.time.DateTime

/**
 * Holds the account application flow state. Nearly every member reads or writes
 * ApplicationDraft.current with !!, so a current draft must exist before these are
 * called, or they throw NullPointerException.
 */
class AccountApplicationViewModel(
    state: SavedStateHandle,
    val repo: AccountApplicationRepository
) : ViewModel() {

    /**
     * Starts as true, so observers see a loading state before any call has run. setLoading changes
     * it through postValue.
     */
    val loading = MutableLiveData(true)

    /** Whether the toolbar offers Up; a screen that only leaves the flow turns it off. */
    val navigationEnabled = MutableLiveData(true)

    /**
     * Uses setValue, so it must be called on the main thread, unlike setLoading.
     */
    fun setNavigationEnabled(enabled: Boolean) {
        navigationEnabled.value = enabled
    }

    init {
        Uri.parse("tel:123123123")
    }

    /**
     * Holds the six PIN digits last loaded or set. It is null again after clearPinDigits.
     */
    val pinDigits = MutableLiveData<PinDigits>()
    private val otpValidateResultValue = ResultLiveData<Any>()
    var otpRequestResult = ResultLiveData<Any>()
    val otpValidateResult = ResultLiveData<Any>()
    val otpResendResult = ResultLiveData<Any>()
    /**
     * A result declared var can be swapped out by its reset method. The val results keep one
     * instance for the life of the view model.
     */
    var retailApplicationResult = ResultLiveData<FinRetailApplicationResponse>()
    var mainApplicantResult = ResultLiveData<FinMainApplicantResponse>()
    val submitResult = ResultLiveData<FinSubmitResponse>()
    var customerDetailsResult = ResultLiveData<SMGetCustomerDetailsResponse>()
    var customerEligibilityResult = ResultLiveData<SMGetCustomerEligibilityResponse>()
    val ecApplicationResult = ResultLiveData<FinCreateECApplicationResponse>()

    var preLaunchCheckResult = ResultLiveData<PreLaunchCheckerInfoResponse>()

    /**
     * Splits secondaryReference into six single digits, so "482910" gives 4, 8, 2, 9, 1, 0. A
     * reference shorter than six characters makes substring throw, and a non-digit character makes
     * toInt throw. When secondaryReference is null, nothing changes and the previous pinDigits
     * value, possibly null, is returned.
     */
    fun loadPinDigits(): PinDigits? {
        ApplicationDraft.current!!.secondaryReference?.let {
            val digit1 = ApplicationDraft.current!!.secondaryReference!!.substring(0, 1).toInt()
            val digit2 = ApplicationDraft.current!!.secondaryReference!!.substring(1, 2).toInt()
            val digit3 = ApplicationDraft.current!!.secondaryReference!!.substring(2, 3).toInt()
            val digit4 = ApplicationDraft.current!!.secondaryReference!!.substring(3, 4).toInt()
            val digit5 = ApplicationDraft.current!!.secondaryReference!!.substring(4, 5).toInt()
            val digit6 = ApplicationDraft.current!!.secondaryReference!!.substring(5, 6).toInt()

            // Assigns with setValue, so loadPinDigits must run on the main thread. The return
            // below then reads the value just set.
            pinDigits.value = PinDigits(
                digit1 = digit1,
                digit2 = digit2,
                digit3 = digit3,
                digit4 = digit4,
                digit5 = digit5,
                digit6 = digit6
            )
        }
        return pinDigits.value
    }

    /**
     * Blocks the calling thread until the token revoke finishes. Any exception is logged and
     * swallowed, so the caller cannot tell a failed revoke from a successful one.
     */
    fun logout() {
        runBlocking {
            try {
                repo.revokeAccessToken()
            } catch (e: Exception) {
                Logger.error("BankApp", "Error revoking access token (DP logout)")
                e.printStackTrace()

            }
        }
    }

    /**
     * Replaces the instance instead of clearing it, so observers of the old instance get no
     * further updates. A screen must observe mainApplicantResult again after calling this.
     */
    fun resetMainApplicantResult() {
        mainApplicantResult = ResultLiveData()
    }

    fun resetRetailApplicationResult() {
        retailApplicationResult = ResultLiveData()
    }

    fun resetCustomerDetailsResult() {
        customerDetailsResult = ResultLiveData()
    }

    fun resetCustomerEligibilityResult() {
        customerEligibilityResult = ResultLiveData()
    }

    /**
     * A single tracker for the life of the view model. getStepTracker hands out this same
     * instance, so every caller shares its state.
     */
    private val stepTracker = StepTracker()

    fun getStepTracker(): StepTracker = stepTracker

    fun resetOtpRequestResult() {
        otpRequestResult = ResultLiveData()
    }

    fun resetPreLaunchCheckResult() {
        preLaunchCheckResult = ResultLiveData()
    }


    fun onDestroyed() {}
    fun onInit() {}
    fun onStarted() {}

    /**
     * The identity document passed. Nothing is kept here: the selfies come next, and the address
     * hub sends the new stage to the bank when it opens (ApplicationNextStepsFragment.checkUpdateStage).
     */
    fun onIdVerified() {}

    /**
     * Copies the ids the server created for the application and its main applicant into the draft.
     * updateApplicant and submitApplication later read applicationReference from the draft.
     */
    fun applyEcApplicationResponse(response: FinCreateECApplicationResponse) {
        ApplicationDraft.current!!.let {
            it.parentApplicationId = response.applicationDetails.applicationData.parentApplicationId
            it.applicationReference = response.applicationDetails.applicationData.applicationReferenceNumber
            it.mainApplicant.customerDetailId = response.applicationDetails.applicationData.applicantDetails.mainApplicant.customerDetailId
            it.mainApplicant.contactEmailListId = response.applicationDetails.applicationData.applicantDetails.mainApplicant.contactEmailListId
            it.mainApplicant.addressDetailId = response.applicationDetails.applicationData.applicantDetails.mainApplicant.addressDetailId
            it.mainApplicant.contactPhoneListId = response.applicationDetails.applicationData.applicantDetails.mainApplicant.contactPhoneListId
            it.mainApplicant.contactDetailId = response.applicationDetails.applicationData.applicantDetails.mainApplicant.contactDetailId
        }
    }

    /**
     * Maps the customer record onto the draft. Title, gender, birth date and residing-since date
     * are applied only when non-null, so any earlier value is kept otherwise. Names, phone,
     * branch, residence, tax residency and mother's maiden name are overwritten even with null.
     */
    fun applyCustomerDetails(customerDetails: SMGetCustomerDetailsResponse) {
        ApplicationDraft.current!!.let {
            customerDetails.data.party.person.title?.let { title ->
                it.preferredName = title
                // The raw title goes to preferredName, and a copy upper-cased with the device
                // locale goes to title.
                it.title = title.uppercase(Locale.getDefault())
            }
            it.firstName = customerDetails.data.party.person.firstName
            it.middleName = customerDetails.data.party.person.middleName
            it.lastName = customerDetails.data.party.person.lastName

            customerDetails.data.party.person.genderType?.let { genderType ->
                it.genderType = genderType
                // Only the exact, case-sensitive string "Male" maps to "M". Any other non-null
                // value maps to "F".
                it.gender = if (genderType.equals("Male")) "M" else "F"
            }
            customerDetails.data.party.person.birthDate?.let { dateOfBirth ->
                it.dateOfBirth = ApplicationDraft.formatDate(dateOfBirth)
            }

            it.phoneNumber = customerDetails.data.party.postalAddress.partyContactProfile.mobileSubscriberNumber
            it.branchId = customerDetails.data.party.branch.branchId
            it.countryOfResidence = customerDetails.data.party.person.countryOfBirth
            it.taxResidency = customerDetails.data.party.person.nationality
            it.motherMaidenName = customerDetails.data.party.person.motherMaidenName
            // A new FinAddress replaces the home address, so the residing-from date below must be
            // set after this assignment or it would be lost.
            it.mainApplicant.homeAddress =
                FinAddress(
                    customerDetails.data.party.postalAddress.addressLine1,
                    customerDetails.data.party.postalAddress.addressLine2,
                    customerDetails.data.party.postalAddress.addressLine3,
                    customerDetails.data.party.postalAddress.addressLine4,
                    customerDetails.data.party.postalAddress.addressLine5,
                    null,
                    customerDetails.data.party.postalAddress.eircode,
                    customerDetails.data.party.postalAddress.county
                )
            customerDetails.data.party.postalAddress.partyContactProfile.addressSinceDate?.let { residingSinceDate ->
                it.mainApplicant.homeAddress.residingFromDate = residingSinceDate
            }

        }

    }

    fun setSecondaryPhone(secondaryPhone: String?) {
        ApplicationDraft.current!!.secondaryPhone = secondaryPhone
    }

    fun setDocumentType(docType: String) {
        ApplicationDraft.current!!.residentialDetails = docType
    }

    /**
     * The code string is turned into a DraftStatus by DraftStatus.fromCode before it is stored.
     */
    fun setDocumentTypeCode(docTypeCode: String) {
        ApplicationDraft.current!!.draftStatus = DraftStatus.fromCode(docTypeCode)
    }

    /**
     * postValue lets background coroutines call this. The change reaches observers later, on the
     * main thread.
     */
    fun setLoading(isLoading: Boolean) {
        loading.postValue(isLoading)
    }

    /**
     * The draft is updated in every case, but the repository save runs only while the fields are
     * unlocked. In that branch a null otp throws at otp!!.
     */
    fun setOtp(otp: String?) {
        ApplicationDraft.current!!.occupationDetail = otp

        when (ApplicationDraft.current!!.isFieldsLocked) {
            true -> {
                // Nothing is saved while the draft's fields are locked
            }
            else -> {
                repo.saveOtp(otp!!)
            }
        }
    }

    /**
     * Stores the digits as the six-character string from PinDigits.toString, the form that
     * loadPinDigits splits back apart.
     */
    fun setPinDigits(digits: PinDigits) {
        this.pinDigits.value = digits
        ApplicationDraft.current!!.secondaryReference = digits.toString()
    }

    /**
     * The applicationReference !! sits inside the try. A missing reference or a missing draft is
     * therefore posted as an error on submitResult instead of crashing the app.
     */
    fun submitApplication() {
        submitResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val applicationId = ApplicationDraft.current?.applicationReference!!
                val response =  repo.submitApplication(applicationId, ApplicationDraft.current!!)
                submitResult.success(response)
            } catch (e: Throwable) {
                e.printStackTrace()
                submitResult.error(e)
            }
        }
    }

    /** The IBAN of the account the submitted application opened */
    private var ibanNumber: String? = null

    /**
     * The IBAN is kept only in this view model, not in the draft or in the saved state, so it is
     * lost when the view model is cleared.
     */
    fun setIbanNumber(iban: String?) {
        ibanNumber = iban
    }

    fun getIbanNumber(): String? = ibanNumber

    /** Whether the draft's details may still be edited */
    var editable: Boolean
        get() = ApplicationDraft.current!!.isEditable
        set(value) {
            // Writes straight to the draft, so every reader of ApplicationDraft.current sees the
            // same flag.
            ApplicationDraft.current!!.isEditable = value
        }

    /** Sends the edited details of the draft to the application */
    fun saveChanges() {
        updateApplicantDetails()
    }

    /**
     * saveChanges and this method both end in updateApplicant(false).
     */
    fun updateApplicantDetails() {
        updateApplicant(false)
    }

    /**
     * Sends the whole draft as the main applicant update, and passes forceRefresh to the
     * repository unchanged. As in submitApplication, a missing applicationReference reaches
     * mainApplicantResult as an error.
     */
    fun updateApplicant(forceRefresh: Boolean) {
        mainApplicantResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val applicationId = ApplicationDraft.current?.applicationReference!!
                val response =  repo.updateMainApplicant(applicationId, ApplicationDraft.current!!, forceRefresh)
                mainApplicantResult.success(response)
            } catch (e: Throwable) {
                e.printStackTrace()
                mainApplicantResult.error(e)
            }
        }
    }

    /**
     * The draft gets the new address first, so the update that follows carries it. The outcome
     * arrives on mainApplicantResult.
     */
    fun setResidingAddress(address: SMAddress, residingSinceDate: DateTime) {
        ApplicationDraft.current!!.setHomeAddress(address, residingSinceDate)
        updateApplicant(false)
    }

    fun requestOtp() {
        // Loading is marked on the calling thread before the coroutine starts, so observers see it
        // even when the request fails at once.
        otpRequestResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repo.requestOtp(ApplicationDraft.current!!)
                otpRequestResult.success(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                otpRequestResult.error(e)
            }
        }
    }

    fun resendOtp() {
        otpResendResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repo.resendOtp(ApplicationDraft.current!!)
                otpResendResult.success(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                otpResendResult.error(e)
            }
        }
    }

    fun validateOtp(otp: String) {
        otpValidateResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A false result is posted too; the screen shows it as a wrong code.
                when (repo.validateOtp(ApplicationDraft.current!!, otp)) {
                    true -> {

                        otpValidateResult.success(true)
                    }
                    false -> {
                        otpValidateResult.success(false)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                otpValidateResult.error(e)
            }
        }
    }

    /**
     * Unlike the other calls here, a failure is only posted and not printed.
     */
    fun checkApiAvailable() {
        preLaunchCheckResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repo.isApiAvailable()
                preLaunchCheckResult.success(result)
            } catch (e: Throwable) {
                preLaunchCheckResult.error(e)
            }
        }
    }

    /**
     * Check if a Retail Application already exists for a given userId
     */
    fun checkHasApplication(userId: String) {
        retailApplicationResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // This call can run without a current draft. When a result comes back and no draft
                // exists, a new ApplicationDraft is made current before the result is loaded into
                // it.
                val result = repo.fetchRetailApplication(userId)
                // The application found is the one the flow goes on with.
                result?.let { (ApplicationDraft.current ?: ApplicationDraft().also { ApplicationDraft.current = it }).loadFromResponse(userId, it) }
                // A null result leaves any existing draft untouched and is still posted as
                // success(null).
                retailApplicationResult.success(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                retailApplicationResult.error(e)
            }
        }
    }

    /**
     * Clears both the live digits and the stored reference, so a later loadPinDigits returns null.
     * It uses setValue, so it must run on the main thread.
     */
    fun clearPinDigits() {
        pinDigits.value = null
        ApplicationDraft.current!!.secondaryReference = null
    }

    /**
     * Builds the application from the current draft. applyEcApplicationResponse is the method that
     * copies the returned ids into the draft.
     */
    fun createECApplication() {
        ecApplicationResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repo.createEcApplication(ApplicationDraft.current!!)
                ecApplicationResult.success(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                ecApplicationResult.error(e)
            }
        }
    }

    fun getCustomerDetails() {
        customerDetailsResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {

                val result = repo.fetchCustomerDetails()

                result?.let {
                    customerDetailsResult.success(result)
                } ?: run {
                    // A null response becomes an error carrying a bare Throwable with no message,
                    // separate from the thrown failures caught below.
                    customerDetailsResult.error(Throwable())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                customerDetailsResult.error(e)
            }
        }
    }

    /**
     * Follows the same pattern as getCustomerDetails: a null response is posted as an error with a
     * bare Throwable.
     */
    fun getCustomerEligibility() {
        customerEligibilityResult.loading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = repo.fetchCustomerEligibility()

                result?.let {
                    customerEligibilityResult.success(it)
                } ?: run {
                    customerEligibilityResult.error(Throwable())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                customerEligibilityResult.error(e)
            }
        }
    }

    /**
     * This method and getApplicantId return null when no draft exists. getCustomerId and
     * getApplicantDetails2 use !! and throw in that case instead.
     */
    fun getCurrentApplicationId(): String? {
        return ApplicationDraft.current?.occupationDetail
    }

    fun getApplicantId(): String? {
        return ApplicationDraft.current?.secondaryPhone
    }

    fun getCustomerId(): String? {
        return ApplicationDraft.current!!.residentialDetails
    }

    fun getApplicantDetails2(): DraftStatus? {
        return ApplicationDraft.current!!.draftStatus
    }


    @Parcelize
    class PinDigits(
        var digit1: Int,
        var digit2: Int,
        var digit3: Int,
        var digit4: Int,
        var digit5: Int,
        var digit6: Int
    ): Parcelable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PinDigits) return false
            return digit1 == other.digit1 &&
                    digit2 == other.digit2 &&
                    digit3 == other.digit3 &&
                    digit4 == other.digit4 &&
                    digit5 == other.digit5 &&
                    digit6 == other.digit6
        }

        /**
         * Folds the digits with the multiplier 31. For example, digits 1, 0, 0, 0, 0, 0 give 31^5
         * = 28629151.
         */
        override fun hashCode(): Int {
            var result = digit1
            result = 31 * result + digit2
            result = 31 * result + digit3
            result = 31 * result + digit4
            result = 31 * result + digit5
            result = 31 * result + digit6
            return result
        }

        /**
         * Joins the digits with no separator. Each digit must be 0 to 9 for loadPinDigits to split
         * the string back into six, since a value of 12 would add an extra character.
         */
        override fun toString(): String {
            return "$digit1$digit2$digit3$digit4$digit5$digit6"
        }
    }




}
