/*
 * Collects the applicant's mobile number with its country code, an email address and a bank branch
 * chosen by county, and keeps them in ApplicationDraft.current. onCreateView wires the field
 * listeners and pickers, onResume copies the draft into the fields and asks for the branch list,
 * and onBranchInfoListEvent turns the response into the county and branch options. Each edit or
 * picker selection re-runs checkAllFieldsReady, which enables Continue only when every field
 * passes. bindDataFromFields writes the fields back to the draft before any exit: Continue, the
 * branch locator or a text link. The branch lists are fragment state shared by the event handler
 * and the pickers.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import com.squareup.otto.Subscribe
import ie.calronia.api.models.events.BranchInfoListEvent
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel
import ie.calronia.ptsbandroid.base.fragment.ListPickerFragment
import ie.calronia.ptsbandroid.base.utils.FragmentManagerUtils
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod
import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.FieldInputFormatter
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.models.BranchEntry
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.databinding.FragmentApplicationContactDetailsBinding
import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity
import ie.calronia.api.service.APIService

/**
 * One step of the account application flow; in edit mode it returns to the previous screen instead
 * of moving on, and the phone field is locked.
 */
class ApplicationContactDetailsFragment : ApplicationBaseFragment() {

    /**
     * Navigation arguments; only editMode is read, and isEditMode wraps the read because it can
     * throw.
     */
    private val args: ApplicationContactDetailsFragmentArgs by navArgs()

    // Know what requests are in progress
    private var mRequestInProgress = false

    // county and branch selection
    private var mBranchCountyList: ArrayList<LookupItem>? = null
    /**
     * Branches built from the last accepted BranchInfoListEvent; the same list is sorted in place
     * by both county and name.
     */
    private var mBranchInfoList: ArrayList<BranchEntry>? = null
    /**
     * Branch options for the currently selected county, shown by the branch picker; null until a
     * county is chosen or an edit-mode draft is restored.
     */
    private var mBranchFilteredList: ArrayList<LookupItem>? = null

    // analytics
    private var emailInvalid = false
    /**
     * Once set, these flags are never cleared in this class, so analytics reports whether a field
     * was invalid at any point during this view.
     */
    private var mobileInvalid = false

    /**
     * Holds the view binding only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentApplicationContactDetailsBinding? = null

    /**
     * Throws if used outside the view lifecycle, for example from a callback that fires after
     * onDestroyView.
     */
    internal val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every listener below captures binding, so the view must be inflated first.
        _binding = FragmentApplicationContactDetailsBinding.inflate(inflater, container, false)

        binding.applicationContactPhone.apply {
            // Tapping the country code part of the phone field opens the country picker.
            onShowPicker = PtsbDropDownSelectorView.OnShowPickerListener { showPicker(PICKER_COUNTRY) }
            // A text input type with raw number input gives a numeric keyboard, and the
            // DigitsKeyListener rejects anything but the digits 0 to 9.
            editTextView.inputType = InputType.TYPE_CLASS_TEXT
            editTextView.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            editTextView.keyListener = DigitsKeyListener.getInstance("0123456789")
            // Enter, Next or Done validate the number with a visible error and refresh the
            // Continue button.
            editTextView.setOnEditorActionListener { _, actionId, event ->
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    validateMobile(this, true)
                    checkAllFieldsReady()
                }
                // Returning false leaves the key event unconsumed, so the keyboard still does its
                // normal move or close.
                false
            }
            // Validation also runs when the number field loses focus, but that path does not
            // refresh the Continue button.
            editTextView.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        validateMobile(this, true)
                    }
                }

            // An invalid number disables Continue directly; a valid one still has to pass the full
            // check of every field.
            onValidateListener = PtsbFieldEditView.OnValidateListener {
                val mobileValid = validateMobile(this, true)
                if (!mobileValid) {
                    binding.buttonContinue.isEnabled = false
                    false
                }
                else {
                    checkAllFieldsReady()
                    true
                }
            }
        }

        binding.applicationContactEmail.apply {
            // The formatter receives the email length error text for the field to show.
            setInputFormatter(FieldInputFormatter(this, getString(R.string.account_application_contact_details_error_email_length)))
            editTextView.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            editTextView.setOnEditorActionListener { _, actionId, event ->
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                    actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    validateEmail(this, true)
                    checkAllFieldsReady()
                }
                false
            }
            onValidateListener = PtsbFieldEditView.OnValidateListener {
                val emailValid = validateEmail(this, true)
                if (!emailValid) {
                    checkAllFieldsReady()
                    false
                }
                else {
                    checkAllFieldsReady()
                    true
                }
            }
        }

        // Only checked by onBranchInfoListEvent and never reset here, so every branch response
        // with request code 1 is taken after the first view creation.
        mRequestInProgress = true

        binding.applicationContactBranchCountySelect.onShowPicker =
            PtsbDropDownSelectorView.OnShowPickerListener { showPicker(PICKER_BRANCH_COUNTY) }

        binding.applicationContactBranchSelect.apply {
            // The branch selector starts usable only in edit mode, where a county is already
            // saved; otherwise it waits for a county to be picked.
            isEnabled = isEditMode()
            isClickable = isEditMode()
            isFocusable = isEditMode()
            onShowPicker =
                PtsbDropDownSelectorView.OnShowPickerListener { showPicker(PICKER_BRANCHES) }
        }

        binding.buttonBranchLocator.setOnClickListener {
            // The draft is updated before leaving, so onResume can restore the entries when the
            // user comes back from the map.
            bindDataFromFields()
            val intent = Intent(requireContext(), BranchLocatorMapActivity::class.java).apply {
                putExtra("BranchLocatorMapActivity.EXTRA_FROM_ACCOUNT_APPLICATION", true)
            }
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.still_animation)
        }

        // Links in the contact text log a selection, save the fields, and open the link in the
        // in-app web view.
        val onTransportInsuranceClickListener = object : LinkClickMovementMethod() {
            override fun onLinkClick(urlClicked: String) {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_DPN)
                bindDataFromFields()
                launchWebViewDirect(urlClicked)
            }
        }

        binding.applicationContactText.movementMethod = onTransportInsuranceClickListener

        // The phone number can't be changed when editing an existing application.
        if (isEditMode()) {
            binding.applicationContactPhone.isEnabled = false
            binding.buttonContinue.setText(R.string.account_application_button_save_and_continue)
        }

        binding.buttonContinue.setOnClickListener { clickContinue() }

        // Back sends the analytics for a back selection before navigating up; the callback is tied
        // to the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    submitAnalytics(false)
                    findNavController().navigateUp()
                }
            }
        )

        // Country phone codes fill the phone selector; the last argument is true only outside edit
        // mode, matching when the phone field stays enabled.
        lookupsViewModel.countryPhoneCodesLiveData.observe(viewLifecycleOwner) { resource ->
            handleLookupStateChange(resource, binding.applicationContactPhone, !isEditMode())
        }
        // The request result arrives through the observer set up above.
        lookupsViewModel.requestCountryPhoneCodes()


        return binding.root
    }

    /**
     * Binds the fields from the application model when it is available and
     * requests the branch list if it has not been loaded yet.
     */
    override fun onResume() {
        super.onResume()
        // Fields are filled only when requireApplicationModel reports a usable model;
        // bindDataToFields reads ApplicationDraft.current with !!.
        if (requireApplicationModel()) {
            bindDataToFields()
        }
        // The branch list is requested only when none is held, so returning to the screen reuses
        // the loaded branches.
        if (mBranchInfoList == null || mBranchInfoList!!.isEmpty()) {
            binding.applicationContactBranchCountySelect.setState(STATE_BUSY)
            binding.applicationContactBranchSelect.setState(STATE_BUSY)
            // Request code 1 is the code onBranchInfoListEvent accepts; both selectors show busy
            // until the event arrives.
            APIService.requestBranchInfoList(1)
        }
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), AnalyticsTracker.ScreenName.CA_CONTACT_DETAILS, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
    }

    /**
     * Defaults to false when reading the navigation arguments throws IllegalStateException.
     */
    private fun isEditMode(): Boolean {
        return try {
            args.editMode
        } catch (e: IllegalStateException) {
            false
        }
    }

    private fun bindDataToFields() {
        // Assumes a current draft exists; a null draft throws here.
        val application = ApplicationDraft.current!!
        // Without a saved country code, the selector falls back to irelandPhoneCode; the shown
        // value is always the key with a leading plus.
        if (!TextUtils.isEmpty(application.countryCode)) {
            binding.applicationContactPhone.setValues(
                application.countryCode,
                "+${application.countryCode}"
            )
        } else {
            binding.applicationContactPhone.setValues(
                AccountApplicationLookupsViewModel.irelandPhoneCode,
                "+${AccountApplicationLookupsViewModel.irelandPhoneCode}"
            )
        }

        binding.applicationContactPhone.apply {
            // The digit limit shrinks as the shown code grows: a shown value of "+123" has length
            // 4, so maxLength is 14 - 3 = 11.
            val index = selectorView.value!!.length
            maxLength = MAX_PHONE_ERROR_LENGTH - (index - 1)
            editText = application.phoneNumber
        }
        binding.applicationContactEmail.setText(application.emailId)

        binding.applicationContactBranchCountySelect.setValues(
            application.addressLine,
            application.branchCounty
        )
        // Both selectors get the saved key and display text back, as bindDataFromFields stored
        // them.
        binding.applicationContactBranchSelect.setValues(application.branchId, application.branchName)

        // A draft that is already complete enables Continue right away.
        checkAllFieldsReady()
    }

    /**
     * Returns the new enabled state of Continue, so callers can both refresh the button and use
     * the result.
     */
    internal fun checkAllFieldsReady(): Boolean {
        binding.buttonContinue.isEnabled = validateAllFields()
        return binding.buttonContinue.isEnabled
    }

    private fun clickContinue() {
        // The draft is written before analytics and navigation, so the next screen sees the final
        // values.
        bindDataFromFields()
        submitAnalytics(true)
        if (isEditMode()) {
            findNavController().navigateUp()
        } else {
            findNavController().navigate(
                R.id.action_applicationContactDetailsFragment_to_applicationContactPermissionFragment
            )
        }
    }

    /**
     * Copies every field into the draft; addressLine receives the county selector's key and
     * branchCounty its display text.
     */
    fun bindDataFromFields() {
        val application = ApplicationDraft.current!!

        application.countryCode = binding.applicationContactPhone.valueKey
        application.phoneNumber = binding.applicationContactPhone.text
        application.emailId = binding.applicationContactEmail.text
        application.addressLine = binding.applicationContactBranchCountySelect.valueKey
        application.branchCounty = binding.applicationContactBranchCountySelect.value
        application.branchId = binding.applicationContactBranchSelect.valueKey
        application.branchName = binding.applicationContactBranchSelect.value
    }

    /**
     * Checks run in order and stop at the first failure, with no errors shown; emptiness is
     * checked before format, because validateEmail and validateMobile accept empty text.
     */
    private fun validateAllFields(): Boolean {
        if (!validateIsNonEmpty(binding.applicationContactPhone)) {
            return false
        }
        if (!validateIsNonEmpty(binding.applicationContactEmail)) {
            return false
        }
        // Runs even without showError, so it still strips leading zeros from the field and can set
        // mobileInvalid.
        if (!validateMobile(binding.applicationContactPhone)) {
            return false
        }
        if (!validateEmail(binding.applicationContactEmail)) {
            return false
        }
        if (!validateBranchSelector(binding.applicationContactBranchCountySelect)) {
            return false
        }
        if (!validateBranchSelector(binding.applicationContactBranchSelect)) {
            return false
        }
        return true
    }

    /**
     * A selector counts as filled when its display value is non-empty; the branch selector is
     * cleared to "" after each county pick.
     */
    private fun validateBranchSelector(view: PtsbFieldDropDownSelectorView): Boolean {
        return !view.value.isNullOrEmpty()
    }

    private fun validateEmail(view: PtsbFieldEditView, showError: Boolean = false): Boolean {
        // The trimmed text is written back into the field, so surrounding spaces are removed even
        // when the address is valid.
        var fieldText = view.editText!!.trim()
        view.editTextView.setText(view.editText!!.trim())
        // Empty text passes here; the Android email pattern is applied only to non-empty text.
        if (!TextUtils.isEmpty(fieldText) &&
            !Patterns.EMAIL_ADDRESS.matcher(fieldText).matches()
        ) {
            if (showError) {
                view.setErrorState(R.string.account_application_contact_details_error_email)
            }
            // Recorded for analytics whether or not the error is shown.
            emailInvalid = true
            return false
        }
        if (showError) {
            view.clearErrorState()
        }
        return true
    }

    private fun validateMobile(view: PtsbFieldDropDownEditView, showError: Boolean = false): Boolean {
        var fieldText = view.editText!!.trim()
        // Leading zeros are removed and written back: "0871234" becomes "871234" in the field.
        fieldText = fieldText.trimStart('0')
        view.editTextView.setText(fieldText)

        // With Regex.matches the whole text must be empty or made only of digits and spaces.
        val regex = "^\$|[0123456789 ]+".toRegex()

        val valueKey = binding.applicationContactPhone.valueKey

        // Length counts the digits left after removing zeros plus the country key: with a
        // 3-character key, at least 9 more characters are needed to reach MIN_PHONE_LENGTH of 12.
        if ((!TextUtils.isEmpty(fieldText) && !regex.matches(fieldText))) {
            if (showError) {
                view.setErrorState(R.string.account_application_contact_details_error_mobile)
            }
            mobileInvalid = true
            return false
        } else if (valueKey != null && fieldText.length + valueKey.length < MIN_PHONE_LENGTH) {
            // country code and number together are too short
            if (showError) {
                view.setErrorState(R.string.account_application_contact_details_error_mobile)
            }
            mobileInvalid = true
            return false
        }
        if (showError) {
            view.clearErrorState()
        }
        return true
    }

    /**
     * Sorts the shared branch list by county, then builds the county options from it; a null or
     * empty list leaves the options unchanged.
     */
    private fun filterCounty() {
        mBranchInfoList?.let {branchInfoList ->
            if (branchInfoList.isNotEmpty()) {
                branchInfoList.sortWith(BranchEntry.CountyComparator())
                mBranchCountyList = formCountyOptionList(branchInfoList)
            }
        }
    }

    /**
     * Re-sorts the shared list by name in place; it runs after each county pick, and on load
     * before filterCounty, which then re-sorts the same list by county.
     */
    private fun updateBranchInfoSort() {
        mBranchInfoList?.let {branchInfoList ->
            if (branchInfoList.isNotEmpty()) {
                branchInfoList.sortWith(BranchEntry.NameComparator())
                mBranchInfoList = branchInfoList
            }
        }
    }

    /**
     * Return the county option list for the branch list.
     *
     * The Dublin and Cork districts are listed once, as "Dublin" and "Cork".
     *
     */
    private fun formCountyOptionList(list: ArrayList<BranchEntry>) : ArrayList<LookupItem> {
        // Expects the list sorted by county: a county repeats only when it differs from the one
        // before, so "Kerry", "Cork", "Kerry" unsorted would list Kerry twice.
        val optionList = ArrayList<LookupItem>()
        var checkedDublin = false
        var checkedCork = false
        var lastCountry = ""
        for (item in list) {
            // Consecutive branches in the same county add one option.
            if (lastCountry != item.county){
                lastCountry = item.county
                // The two unbraced ifs nest, so a county is added only when neither condition
                // excludes it. Once one county containing "dublin" has been added, later ones are
                // skipped, and the same applies to "cork". For "Dublin 1", "Dublin 2", "Kerry" the
                // result is "Dublin", "Kerry".
                // A Dublin or Cork district is listed as its county, which the branch filter
                // matches as a prefix.
                val county = listOf(DUBLIN, CORK).firstOrNull { item.county.contains(it, ignoreCase = true) }
                    ?.replaceFirstChar { it.uppercase() } ?: item.county
                // Each option uses the county text as both key and value, so the county picker
                // hands that text to filterBranchesByCounty.
                if (!checkedDublin || !item.county.contains(DUBLIN, ignoreCase = true) )
                if (!checkedCork || !item.county.contains(CORK, ignoreCase = true) )
                optionList.add(
                    LookupItem(county, county)
                )
            }
            // The flags are set after the add, so the first Dublin or Cork entry is listed and
            // later ones are held back.
            if (checkedDublin == false) {
                checkedDublin = item.county.contains(DUBLIN, ignoreCase = true)
            }
            if (checkedCork == false) {
                checkedCork = item.county.contains(CORK, ignoreCase = true)
            }
        }
        return optionList
    }
    /**
     * Needs the branch list to be loaded; a null list throws.
     */
    private fun filterBranchesByCounty(county : String):ArrayList<LookupItem> {
        val eligibleBranchList = ArrayList<LookupItem>()
        for (branch in mBranchInfoList!!) {
            // Case-insensitive prefix match, so "Dublin" picks up branches in "Dublin 1" and
            // "Dublin 2"; each option's key is the branch id and its value is the branch name.
            if (branch.county.startsWith(county, true)) {
                eligibleBranchList.add(
                    LookupItem(branch.id, branch.name)
                )
            }
        }
        return eligibleBranchList
    }

    /**
     * Builds the picker for the given type, sets how a selection updates the fields, and shows it
     * under that type as the tag.
     */
    private fun showPicker(which: String) {
        var picker: ListPickerFragment? = null
        if (which == PICKER_COUNTRY) {
            val countries = lookupsViewModel.sortedPhoneCodes
            picker =
                ListPickerFragment.newInstance(
                    countries,
                    binding.applicationContactPhone.selectorView.key
                )
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String?, value: String?) {
                    binding.applicationContactPhone.selectorView.setValues(key, "+$key")
                    val index = binding.applicationContactPhone.selectorView.value!!.length
                    binding.applicationContactPhone.maxLength = MAX_PHONE_ERROR_LENGTH - (index - 1)
                    checkAllFieldsReady()
                }
            })
        }
        else if (which == PICKER_BRANCHES) {
            // A disabled branch selector opens nothing, so no picker appears before a county is
            // chosen.
            if (!binding.applicationContactBranchSelect.isEnabled ||
                !binding.applicationContactBranchSelect.isClickable ||
                !binding.applicationContactBranchSelect.isFocusable) {
                return
            }
            else {
                // The branch picker lists the branches of the chosen county and is searchable.
                picker = ListPickerFragment.newSearchInstance(
                    mBranchFilteredList,
                    true,
                    getString(R.string.account_application_contact_details_country_search_header)
                )
                picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                    override fun onSelect(key: String?, value: String?) {
                        binding.applicationContactBranchSelect.selectorView.setValues(key, value)
                        checkAllFieldsReady()
                    }
                })
            }
        }
        else if (which == PICKER_BRANCH_COUNTY) {
            picker = ListPickerFragment.newSearchInstance(
                mBranchCountyList,
                true,
                getString(R.string.account_application_contact_details_country_search_header)
            )
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String?, value: String?) {
                    // Key and display are both the county text, which bindDataFromFields later
                    // stores in addressLine and branchCounty.
                    binding.applicationContactBranchCountySelect.selectorView.setValues(
                        value,
                        value
                    )
                    // A new county clears the chosen branch, so Continue stays disabled until a
                    // branch in that county is picked.
                    binding.applicationContactBranchSelect.selectorView.setValues("", "")
                    val application = ApplicationDraft.current
                    // Filtering uses the current order of the branch list, which is re-sorted by
                    // name only after it.
                    mBranchFilteredList = filterBranchesByCounty(value!!)
                    updateBranchInfoSort()
                    // The branch selector becomes usable only once a non-empty county is picked.
                    if (value.isNotEmpty()) {
                        binding.applicationContactBranchSelect.isEnabled = true
                        binding.applicationContactBranchSelect.isClickable = true
                        binding.applicationContactBranchSelect.isFocusable = true
                    }
                    else {
                        binding.applicationContactBranchSelect.isEnabled = false
                        binding.applicationContactBranchSelect.isClickable = false
                        binding.applicationContactBranchSelect.isFocusable = false
                    }
                    checkAllFieldsReady()
                    }
            })
        }
        // Every branch above assigns picker except the early return for a locked branch selector.
        picker!!.show(FragmentManagerUtils.getFragmentManager(context), which)
    }

    /**
     * Handles the branch list response.
     *
     * @param event [BranchInfoListEvent]
     */
    @Subscribe
    fun onBranchInfoListEvent(event: BranchInfoListEvent) {
        Logger.log(this@ApplicationContactDetailsFragment, "onBranchInfoListEvent")
        // Only the response to this screen's request code 1 is handled, and only after
        // onCreateView has set the flag.
        if (mRequestInProgress && event.requestCode == 1) {
            Logger.log(this@ApplicationContactDetailsFragment, "onBranchInfoListEvent, request accepted")
            if(event.branchInfoList.branchInfoList.isNotEmpty()) {
                binding.applicationContactBranchCountySelect.setState(STATE_READY)
                binding.applicationContactBranchSelect.setState(STATE_READY)
                // Each accepted response replaces the branch list with a new one, so earlier
                // branches are not kept.
                mBranchInfoList = ArrayList()
                for (branchInfo in event.branchInfoList.branchInfoList) {
                    mBranchInfoList!!.add(BranchEntry.fromBranchInfo(branchInfo))
                }
                // After this name sort, filterCounty sorts the same list by county, which is the
                // order it keeps until the next county pick.
                updateBranchInfoSort()
                filterCounty()
                // In edit mode the saved county key restores the branch options, so the enabled
                // branch picker has entries before a county is picked again.
                if(isEditMode() && ApplicationDraft.current!!.addressLine != null) {
                    mBranchFilteredList = filterBranchesByCounty(ApplicationDraft.current!!.addressLine!!)
                }
                Logger.log(this@ApplicationContactDetailsFragment, "onBranchInfoListEvent, With luck some branches!")
            } else {
                binding.applicationContactBranchCountySelect.setState(STATE_ERROR)
                binding.applicationContactBranchSelect.setState(STATE_ERROR)
                Logger.log(this@ApplicationContactDetailsFragment, "onBranchInfoListEvent, no branches!")
            }
        }
    }

    /**
     * analytics
     */
    private fun submitAnalytics(buttonIsContinue: Boolean) {
        // Fills analyticParams for this step and sends them through logAnalytics; Continue and
        // back report different field values.
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CONTACT_DETAILS)
        // On Continue all fields have passed, so both fields are reported as filled; on back each
        // field reports whether it holds non-blank text.
        if (buttonIsContinue) {
            analyticParams[AnalyticsTracker.ParamKey.CA_MOBILE_FIELD] = buttonIsContinue.toString()
            analyticParams[AnalyticsTracker.ParamKey.CA_EMAIL_FIELD] = buttonIsContinue.toString()
        } else {
            analyticParams[AnalyticsTracker.ParamKey.CA_MOBILE_FIELD] = (!binding.applicationContactPhone.editText.isNullOrBlank()).toString()
            analyticParams[AnalyticsTracker.ParamKey.CA_EMAIL_FIELD] = (!binding.applicationContactEmail.editText.isNullOrBlank()).toString()
        }

        // These report whether a field was ever invalid on this view, not its current state.
        analyticParams[AnalyticsTracker.ParamKey.CA_MOBILE_INVALID] = mobileInvalid.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_EMAIL_INVALID] = emailInvalid.toString()
        val select = if (buttonIsContinue) {
            getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId)
        } else {
            getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)
        }
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] = select

        // This screen always reports the applicant as not an existing customer, and reports the
        // AML value from the draft's isReviewed.
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] = false.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_AML_COMPLIANT] = ApplicationDraft.current!!.isReviewed.toString()
        logAnalytics()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the released view is not held; binding throws after this.
        _binding = null
    }

    companion object {
        /**
         * Shown code length adjusts this limit: maxLength = 14 - (shown length - 1).
         */
        private const val MAX_PHONE_ERROR_LENGTH = 14
        /**
         * Minimum combined length of the country key and the number after leading zeros are
         * removed.
         */
        private const val MIN_PHONE_LENGTH = 12
        private const val PICKER_COUNTRY = "country"
        private const val PICKER_BRANCHES = "branches"
        private const val PICKER_BRANCH_COUNTY = "branch_county"
        private const val DUBLIN = "dublin"
        private const val CORK = "cork"

        // selector view states
        private const val STATE_READY = 0
        /**
         * Values passed to the selectors' setState while the branch list is loading, loaded, or
         * failed.
         */
        private const val STATE_BUSY = 1
        private const val STATE_ERROR = 2
    }
}
