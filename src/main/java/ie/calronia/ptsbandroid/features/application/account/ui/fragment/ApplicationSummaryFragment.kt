/*
 * Shows a read-only summary of the current application draft (ApplicationDraft.current) before the
 * applicant continues. onCreateView inflates the layout, wires the edit, continue and back
 * actions, observes the lookup LiveData and then requests every lookup. onResume fills all fields
 * from the draft through bindDataToFields. As each lookup arrives, handleLookupStateChange turns a
 * stored code into display text and updates a counter that drives the top progress bar.
 * isExistingCustomer is set from the draft's locked-fields flag in onCreateView and later chooses
 * the email edit screen, the extra tracking call on continue and the analytics values.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import app.repo.dp.BaseDPRepository as AuthUserTracker
import app.repo.dp.BaseDPRepository.AuthProvider
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel
import ie.calronia.ptsbandroid.databinding.ApplicationSummaryBinding
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.data.resource.Resource

class ApplicationSummaryFragment : ApplicationBaseFragment() {

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView, so reading binding outside that window throws through the !! below.
     */
    private var _binding: ApplicationSummaryBinding? = null
    private val binding get() = _binding!!

    /**
     * Count of lookups still loading. LOADING adds one, and ERROR or SUCCESS takes one away, stopping at zero. The
     * top progress bar shows while it is above zero.
     */
    private var lookupsLoading: Int = 0
    /**
     * Only ever set to true, in onCreateView, when the draft has locked fields; once set it stays
     * true for this fragment instance.
     */
    private var isExistingCustomer: Boolean = false

    //--------------------------------------------------------------------------------------------
    // Public lifecycle methods
    //--------------------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ApplicationSummaryBinding.inflate(inflater, container, false)
        // Reset because the fragment instance can outlive its view (for example when it comes back
        // from the back stack), and a count left from the old view would keep the progress bar on.
        lookupsLoading = 0

        // A draft must already exist at this point; the !! throws if ApplicationDraft.current is
        // null.
        val model: ApplicationDraft = ApplicationDraft.current!!
        if (model.isFieldsLocked) {
            isExistingCustomer = true
            AuthUserTracker.track(AuthProvider.DP_AUTH_USER_SYSTEM)
        }

        // Register a custom fragment-specific behaviour for the device back button
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The back press logs analytics with the "back" selection before popping the
                // screen; the callback is tied to viewLifecycleOwner, so it is removed when this
                // view is destroyed.
                submitAnalytics(false)
                this@ApplicationSummaryFragment.findNavController().navigateUp()
            }
        })

        val view: View = binding.root
        binding.btnEditAdditional.setOnClickListener { editAdditionalQuestions() }
        binding.btnEditRegulatory.setOnClickListener { editRegulatoryQuestions() }
        binding.btnEditEmail.setOnClickListener { editEmail() }
        binding.btnContinue.setOnClickListener { clickContinue() }

        applicationViewModel.mainApplicantResult.observe(viewLifecycleOwner) { mainApplicantState ->
            when (mainApplicantState.status) {
                // Only errors from the main applicant result are handled here, by showing an error
                // dialog; every other status is ignored.
                Resource.Status.ERROR -> showErrorDialog(null, mainApplicantState.error)
                else -> {}
            }
        }

        // Titles are observed only for new customers, because for locked fields tvTitle shows
        // preferredName, and a title lookup result would overwrite it.
        if (!isExistingCustomer) {
            lookupsViewModel.titlesLiveData.observe(viewLifecycleOwner) { state ->
                handleLookupStateChange(state, ApplicationDraft.current!!.title, binding.tvTitle)
            }
        }

        lookupsViewModel.gendersLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state, ApplicationDraft.current!!.gender, binding.tvGender)
        }

        // One countries emission updates two fields, so handleLookupStateChange runs twice per
        // emission: LOADING adds 2 to the counter and SUCCESS or ERROR takes 2 away, which keeps
        // the count balanced.
        lookupsViewModel.sortedCountriesLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state, ApplicationDraft.current!!.countryOfBirth, binding.tvCountryOfBirth)
            handleLookupStateChange(state, ApplicationDraft.current!!.nationalOf, binding.tvNationality)
        }

        lookupsViewModel.maritalStatusesLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state, ApplicationDraft.current!!.maritalStatus, binding.tvMaritalStatus)
        }

        lookupsViewModel.residentialStatusesLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state, ApplicationDraft.current!!.resStatus, binding.tvResidentialStatus)
        }
        lookupsViewModel.employmentStatusesLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state,ApplicationDraft.current!!.employmentStatus, binding.tvEmploymentStatus)
        }
        lookupsViewModel.occupationsLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state, ApplicationDraft.current!!.occupation, binding.tvOccupation)
        }
        lookupsViewModel.industrySectorsLiveData.observe(viewLifecycleOwner) { state ->
            handleLookupStateChange(state,ApplicationDraft.current!!.industry, binding.tvIndustry)
        }

        // Requests are made after every observer is registered, so their LOADING and result
        // emissions reach the handlers above; titles are requested even when nothing here observes
        // them.
        lookupsViewModel.requestTitles()
        lookupsViewModel.requestGenders()
        lookupsViewModel.requestCountries()
        lookupsViewModel.requestMaritalStatuses()
        lookupsViewModel.requestResidentialStatuses()
        lookupsViewModel.requestEmploymentStatuses()
        lookupsViewModel.requestOccupations()
        lookupsViewModel.requestIndustrySectors()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy, which the fragment may outlive.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, so returning from an edit screen records another screen view.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.CA_SUMMARY, ScreenClass.PRODUCT_APPLICATION)

        // Fields are bound only when requireApplicationModel() reports true; otherwise the views
        // keep whatever they already show.
        if (requireApplicationModel()) {

            bindDataToFields()
        }
    }

    //--------------------------------------------------------------------------------------------
    // Model to view binding
    //--------------------------------------------------------------------------------------------

    @SuppressLint("SetTextI18n")
    fun bindDataToFields() {
        // Lookup-backed fields are resolved against the lists lookupsViewModel holds at call time.
        // The lookup observers set the same fields again when a request succeeds. Source of funds,
        // opening reason, monthly lodgements and number options are not requested in this class.
        val model: ApplicationDraft = ApplicationDraft.current!!

        // ViewBinding types these properties as nullable, so each view is written only when the
        // current layout contains it.
        val tvTitle: TextView? = binding.tvTitle
        if (tvTitle != null) {
            // For locked fields the preferred name replaces the title lookup.
            tvTitle.text = if (model.isFieldsLocked) model.preferredName else lookupsViewModel.findValueInList(model.title, lookupsViewModel.titles)
        }

        val tvFirstname: TextView? = binding.tvFirstname
        if (tvFirstname != null) { tvFirstname.text = model.firstName }

        val tvMiddlename: TextView? = binding.tvMiddlename
        if (tvMiddlename != null) { tvMiddlename.text = model.middleName }

        val tvLastname: TextView? = binding.tvLastname
        if (tvLastname != null) { tvLastname.text = model.lastName }

        val tvGender: TextView? = binding.tvGender
        if (tvGender != null) { tvGender.text = lookupsViewModel.findValueInList(model.gender, lookupsViewModel.genders) }

        val tvDob: TextView? = binding.tvDob
        if (tvDob != null) { tvDob.text = model.dateOfBirth }

        val tvEmail: TextView? = binding.tvEmail
        if (tvEmail != null) { tvEmail.text = model.emailId }

        val tvMobile: TextView? = binding.tvMobile
        // Locked fields show the stored number alone; otherwise the country code is prefixed in
        // brackets, e.g. countryCode "44" and phoneNumber "7000" give "(44) 7000".
        if (tvMobile != null) { tvMobile.text = if (model.isFieldsLocked) model.phoneNumber else "(${model.countryCode}) ${model.phoneNumber}"}

        val tvAddress: TextView? = binding.tvAddress
        if (tvAddress != null) { tvAddress.text = model.mainApplicant.homeAddress.toFormattedString() }

        // Branch county and name rows are hidden for locked fields; for others only their text is
        // set, and their visibility is left as the layout defines it.
        if (model.isFieldsLocked) {
            val tvLabelBranchHeader = binding.tvLabelBranchHeader
            if (tvLabelBranchHeader != null) { tvLabelBranchHeader.visibility = View.GONE }

            val tvLabelSummaryBranchCountyHeader = binding.tvLabelSummaryBranchCountyHeader
            if (tvLabelSummaryBranchCountyHeader != null) { tvLabelSummaryBranchCountyHeader.visibility = View.GONE }

            val tvBranchCounty = binding.tvBranchCounty
            if (tvBranchCounty != null) { tvBranchCounty.visibility = View.GONE }

            val tvLabelSummaryBranchNameHeader = binding.tvLabelSummaryBranchNameHeader
            if (tvLabelSummaryBranchNameHeader != null) { tvLabelSummaryBranchNameHeader.visibility = View.GONE }

            val tvBranchName = binding.tvBranchName
            if (tvBranchName != null) { tvBranchName.visibility = View.GONE }
        } else {
            val tvBranchCounty = binding.tvBranchCounty
            if (tvBranchCounty != null) { tvBranchCounty.text = model.branchCounty }

            val tvBranchName = binding.tvBranchName
            if (tvBranchName != null) { tvBranchName.text = model.branchName }
        }

        val tvCountryOfBirth: TextView? = binding.tvCountryOfBirth
        if (tvCountryOfBirth != null) { tvCountryOfBirth.text = lookupsViewModel.findValueInList(model.countryOfBirth, lookupsViewModel.countries) }

        val tvNationality: TextView? = binding.tvNationality
        if (tvNationality != null) { tvNationality.text = lookupsViewModel.findValueInList(model.nationalOf, lookupsViewModel.countries) }

        val tvMothersMaidenName: TextView? = binding.tvMothersMaidenName
        if (tvMothersMaidenName != null) { tvMothersMaidenName.text = model.motherMaidenName }

        val tvResidentialStatus: TextView? = binding.tvResidentialStatus
        if (tvResidentialStatus != null) { tvResidentialStatus.text = lookupsViewModel.findValueInList(model.resStatus, lookupsViewModel.residentialStatuses) }

        val tvMaritalStatus: TextView? = binding.tvMaritalStatus
        if (tvMaritalStatus != null) { tvMaritalStatus.text = lookupsViewModel.findValueInList(model.maritalStatus, lookupsViewModel.maritalStatuses) }

        // The dependents count is turned into a string to match numberOptions keys, e.g. 2 becomes
        // "2"; when it is null the field keeps its current text.
        if (model.noOfDependents != null) {
            val tvDependentChildren: TextView? = binding.tvDependentChildren
            if (tvDependentChildren != null) { tvDependentChildren.text = lookupsViewModel.findValueInList(model.noOfDependents!!.toString(), lookupsViewModel.numberOptions) }
        }

        // The related-party row is hidden for locked fields; for others it shows "Yes" or "No"
        // only when an answer exists, and a null answer leaves the text untouched.
        if (model.isFieldsLocked) {
            val tvLabelSummaryRelatedParty = binding.tvLabelSummaryRelatedParty
            if (tvLabelSummaryRelatedParty!=null) { tvLabelSummaryRelatedParty.visibility = View.GONE }

            val tvRelatedPartyAnswer = binding.tvRelatedPartyAnswer
            if (tvRelatedPartyAnswer!=null) { tvRelatedPartyAnswer.visibility = View.GONE }
        }
        else  if (model.relatedSeniorParty != null) {
            val tvRelatedPartyAnswer: TextView? = binding.tvRelatedPartyAnswer
            if (tvRelatedPartyAnswer!=null) { tvRelatedPartyAnswer.text = if (model.relatedSeniorParty!!) "Yes" else "No" }
        }

        val tvEmploymentStatus: TextView? = binding.tvEmploymentStatus
        if (tvEmploymentStatus != null) { tvEmploymentStatus.text = lookupsViewModel.findValueInList(model.employmentStatus, lookupsViewModel.employmentStatuses) }

        // If the employment status is anything except Retired, Unemployed, Home Carer or Student, then show the occupation
        if (model.employmentStatus == null || arrayOf(AccountApplicationLookupsViewModel.codeR, AccountApplicationLookupsViewModel.codeH, AccountApplicationLookupsViewModel.codeU, AccountApplicationLookupsViewModel.codeX).contains(model.employmentStatus!!)) {
            // A null employment status is treated like the listed codes: occupation and industry
            // are hidden and their text is cleared.
            binding.tvOccupationTitle?.visibility = View.GONE
            binding.tvOccupation?.visibility = View.GONE
            binding.tvIndustryTitle?.visibility = View.GONE
            binding.tvIndustry?.visibility = View.GONE
            binding.tvOccupation?.text = null
            binding.tvIndustry?.text = null
        } else {
            // Visibility is set explicitly because this runs on every resume and the employment
            // status may have changed on an edit screen since the last bind.
            binding.tvOccupationTitle?.visibility = View.VISIBLE
            binding.tvOccupation?.visibility = View.VISIBLE
            binding.tvIndustryTitle?.visibility = View.VISIBLE
            binding.tvIndustry?.visibility = View.VISIBLE
            // The occupation and industry observers also write these views on success, whether or
            // not they are visible.
            binding.tvOccupation?.text = lookupsViewModel.findValueInList(model.occupation, lookupsViewModel.occupations)
            binding.tvIndustry?.text = lookupsViewModel.findValueInList(model.industry, lookupsViewModel.industrySectors)
        }

        val tvSourceFunds: TextView? = binding.tvSourceFunds
        if (tvSourceFunds != null) { tvSourceFunds.text = lookupsViewModel.findValueInList(model.sourceOfFunds, lookupsViewModel.sourceOfFunds) }

        val tvReasonOfOpening: TextView? = binding.tvReasonOfOpening
        if (tvReasonOfOpening != null) { tvReasonOfOpening.text = lookupsViewModel.findValueInList(model.reasonForOpeningAccount, lookupsViewModel.reasonsForOpening) }

        val tvMonthlyLodgements: TextView? = binding.tvMonthlyLodgements
        if (tvMonthlyLodgements != null) { tvMonthlyLodgements.text = lookupsViewModel.findValueInList(model.monthlyLodgements, lookupsViewModel.monthlyLodgements) }

        // Only an explicit true shows "Yes" with the TIN row; null and false both show "No" and
        // hide the TIN title and value.
        if (model.usCitizen != null && model.usCitizen == true) {
            val tvUsResident: TextView? = binding.tvUsResident
            if (tvUsResident != null) { tvUsResident.text = "Yes" }

            val tvUsTin: TextView? = binding.tvUsTin
            if (tvUsTin != null) { tvUsTin.text = model.usTaxpayerIdentificationNumber }

            binding.tvUsTinTitle?.visibility = View.VISIBLE
            tvUsTin?.visibility = View.VISIBLE
        } else {
            val tvUsResident: TextView? = binding.tvUsResident
            if (tvUsResident != null) { tvUsResident.text = "No" }

            binding.tvUsTinTitle?.visibility = View.GONE
            binding.tvUsTin?.visibility = View.GONE
        }

        // Same rule as the US section: only true shows "Yes" plus the other-country residence and
        // tax ID rows, with the country code resolved through the countries lookup; null or false
        // shows "No" and hides all four views.
        if (model.nonIrishResident != null && model.nonIrishResident == true) {
            val tvTaxResidency: TextView? = binding.tvTaxResidency
            if (tvTaxResidency != null) { tvTaxResidency.text = "Yes" }

            binding.tvOtherCountryTaxResidencyTitle?.visibility = View.VISIBLE
            binding.tvOtherCountryTaxResidency?.visibility = View.VISIBLE
            binding.tvOtherTaxIdTitle?.visibility = View.VISIBLE
            binding.tvOtherTaxId?.visibility = View.VISIBLE

            binding.tvOtherCountryTaxResidency?.apply {
                text = lookupsViewModel.findValueInList(model.otherCountryOfTaxResidence, lookupsViewModel.countries)
            }

            binding.tvOtherTaxId?.apply {
                text = model.otherCountryTaxIdNumber
            }
        } else {
            val tvTaxResidency: TextView? = binding.tvTaxResidency
            if (tvTaxResidency != null) { tvTaxResidency.text = "No" }

            binding.tvOtherCountryTaxResidencyTitle?.visibility = View.GONE
            binding.tvOtherCountryTaxResidency?.visibility = View.GONE
            binding.tvOtherTaxIdTitle?.visibility = View.GONE
            binding.tvOtherTaxId?.visibility = View.GONE
        }
    }

    //--------------------------------------------------------------------------------------------
    // Action handlers
    //--------------------------------------------------------------------------------------------

    private fun editAdditionalQuestions() {
        // It will navigate to Additional Questions page
        this@ApplicationSummaryFragment.findNavController().navigate(ApplicationSummaryFragmentDirections.actionApplicationSummaryFragmentToApplicationAdditionalFragment())
    }


    /**
     * Opens the regulatory questions screen through the generated navigation directions.
     */
    private fun editRegulatoryQuestions() {
        this@ApplicationSummaryFragment.findNavController().navigate(ApplicationSummaryFragmentDirections.actionApplicationSummaryFragmentToApplicationRegulatoryFragment())
    }

    /**
     * Existing customers edit contact details on a separate screen from new applicants; the choice
     * depends on isExistingCustomer, which onCreateView sets.
     */
    private fun editEmail() {
        if (isExistingCustomer)
        {this@ApplicationSummaryFragment.findNavController().navigate(ApplicationSummaryFragmentDirections.actionApplicationSummaryFragmentToApplicationEcContactDetailsFragment())}
        else {this@ApplicationSummaryFragment.findNavController().navigate(ApplicationSummaryFragmentDirections.actionApplicationSummaryFragmentToApplicationContactDetailsFragment())}

    }

    /**
     * For existing customers the O24 auth provider is tracked before anything else, then
     * "continue" analytics are logged before navigating, because leaving the screen ends this
     * fragment's part of the flow.
     */
    private fun clickContinue() {
        if (isExistingCustomer) {
            AuthUserTracker.track(AuthProvider.DP_AUTH_USER_O24)
        }
        submitAnalytics(true)
        this@ApplicationSummaryFragment.findNavController().navigate(ApplicationSummaryFragmentDirections.actionApplicationSummaryFragmentToApplicationProductsAndServicesFragment())
    }

    //--------------------------------------------------------------------------------------------
    // Private functions
    //--------------------------------------------------------------------------------------------

    private fun handleLookupStateChange(lookupState: Resource<List<LookupItem>>, modelKey: String?, textView: TextView) {
        // LOADING adds one and ERROR or SUCCESS takes one away, never going below zero. E.g.
        // titles and genders both LOADING gives 2; titles SUCCESS gives 1 and the bar stays on;
        // genders ERROR gives 0 and hides it. SUCCESS needs non-null data because of the !!.
        if (lookupState.status == Resource.Status.LOADING) { lookupsLoading++ }
        else if (lookupState.status == Resource.Status.ERROR) { lookupsLoading = (lookupsLoading - 1).coerceAtLeast(0) }
        else if (lookupState.status == Resource.Status.SUCCESS) {
            lookupsLoading = (lookupsLoading - 1).coerceAtLeast(0)
            // The stored code (modelKey) is resolved against the freshly delivered list, not the
            // view model's stored copy, so the text matches the emission that just arrived.
            textView.apply { text = lookupsViewModel.findValueInList(modelKey, lookupState.data!!) }
        }
        // The bar is refreshed on every emission, including any status not handled above.
        showTopProgress(lookupsLoading > 0)
    }

    private fun showTopProgress(isOn: Boolean) {
        // Reads binding, so it must be called only while the view exists; the observers meet this
        // because they are bound to viewLifecycleOwner.
        binding.let { it.progressBar.visibility = if (isOn) View.VISIBLE else View.GONE }
    }

    /**
     * Called from both exits of this screen: the back callback passes false and clickContinue
     * passes true.
     */
    private fun submitAnalytics(isContinue: Boolean) {
        setAnalyticsStep(ClickTarget.CA_STEP_SUMMARY)
        // The selection is stored as the text of a string resource, so its value follows the app's
        // current locale.
        analyticParams[ParamKey.CA_SELECT] = if (isContinue) getString(ClickTarget.CA_SELECT_CONTINUE.resId) else getString(ClickTarget.CA_SELECT_BACK.resId)
        // Both flags are recorded as the strings "true" or "false"; the compliance flag is read
        // from the draft's isReviewed, so a draft must still exist here.
        analyticParams[ParamKey.CA_EXISTING_CUSTOMER] = isExistingCustomer.toString()
        analyticParams[ParamKey.CA_AML_COMPLIANT] = ApplicationDraft.current!!.isReviewed.toString()
        // logAnalytics is called only after the step and all three parameters are set.
        logAnalytics()
    }
}
