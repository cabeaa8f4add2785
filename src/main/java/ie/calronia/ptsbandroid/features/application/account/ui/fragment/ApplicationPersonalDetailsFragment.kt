/*
 * Collects an applicant's title, first, middle and last name, gender and date of birth, checks
 * them as the user edits, and copies them into the shared ApplicationDraft.current before moving
 * on. onCreateView wires each field's listeners and requests the title and gender lookups, and
 * onResume refills the fields from the draft. Field listeners run validateName or validateDOB with
 * errors shown, then checkAllFieldsReady reruns every check silently and is the only path that can
 * enable the continue button. The button calls clickContinue or clickSaveChanges depending on
 * editMode. Both copy fields to the draft, then log analytics, then navigate.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.fragment.ListPickerFragment
import ie.calronia.ptsbandroid.base.utils.FragmentManagerUtils
import ie.calronia.ptsbandroid.base.utils.TextFormatter
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.FieldInputFormatter
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.databinding.ApplicationPersonalDetailsBinding
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.helpers.DateTextFormatter
import org.joda.time.Instant
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat

class ApplicationPersonalDetailsFragment : ApplicationBaseFragment() {

    /**
     * Holds the view binding from onCreateView until onDestroyView sets it back to null.
     */
    private var _binding: ApplicationPersonalDetailsBinding? = null

    private val args: ApplicationPersonalDetailsFragmentArgs by navArgs()
    /**
     * Set by validateDOB on every failing check and reported as CA_DOB_INVALID. This class only
     * ever assigns it true, so it records whether any invalid date was seen while the fragment
     * lived.
     */
    private var dobInvalid = false
    /**
     * Set by validateCrossTitleGender when title and gender clash and reported as
     * CA_GENDER_OR_TITLE_INVALID. Like dobInvalid, it is only ever set to true here.
     */
    private var genderOrTitleInvalid = false


    /**
     * Throws if read before onCreateView or after onDestroyView, so every listener that reads it
     * must run while the view exists.
     */
    internal val binding: ApplicationPersonalDetailsBinding
        get() = _binding!!

    /**
     * Taken from the navigation arguments. It decides the button label and action, back-press
     * handling, and the analytics screen and step names.
     */
    private val editMode: Boolean
        get() = args.editMode

    /**
     * The draft is filled before analytics and navigation so the contact details screen reads the
     * updated values.
     */
    private fun clickContinue() {
        bindDataFromFields()
        submitAnalytics(true)
        findNavController().navigate(R.id.action_applicationPersonalDetailsFragment_to_applicationContactDetailsFragment)
    }

    /**
     * Copies fields into the draft, logs success, asks the view model to save, then pops this
     * screen off the back stack.
     */
    private fun clickSaveChanges() {
        bindDataFromFields()
        submitAnalytics(true)
        applicationViewModel.saveChanges()
        findNavController().navigateUp()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ApplicationPersonalDetailsBinding.inflate(inflater, container, false)

        // In edit mode the button reads as save changes, and the shared view model's editable flag
        // is turned off.
        if (editMode) {
            binding.buttonContinue.text =
                getString(R.string.account_application_edit_personal_details_save_changes)
            applicationViewModel.editable = false
        }

        // The callback is tied to viewLifecycleOwner, so it is removed with the view. It is always
        // enabled, so in edit mode back presses reach it and nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Outside edit mode, a back press logs the step as not completed, then asks
                    // whether to leave the application.
                    if (!editMode) {
                        submitAnalytics(false)
                        showExitApplicationPrompt()
                    }
                }
            })

        // Tapping the title selector opens a list picker built from the title lookups.
        binding.applicationPersonalTitle.onShowPicker =
            PtsbDropDownSelectorView.OnShowPickerListener { showPicker("title") }

        binding.applicationPersonalFirstname.apply {
            // Name fields use person-name input with word capitalisation and a Done key.
            inputFormatter = FieldInputFormatter(this)
            editTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE

            // Runs on a hardware Enter or the Next/Done IME action. It returns false so the
            // default handling of the action still happens. A failing name disables the button,
            // and a passing one re-evaluates every field.
            editTextView.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    if (!validateName(this@apply, showError = true, isFirstName = true)) {
                        binding.buttonContinue.isEnabled = false
                    } else {
                        checkAllFieldsReady()
                    }
                }
                false
            }

            // The field view asks this listener for validity. First-name failures show the
            // first-name-specific character error.
            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    if (!validateName(this@apply, showError = true, isFirstName = true)) {
                        binding.buttonContinue.isEnabled = false
                        return false
                    } else {
                        checkAllFieldsReady()
                    }

                    return true
                }
            })
        }

        // The middle name uses the generic character error and may be blank, because the name
        // regex accepts an empty string.
        binding.applicationPersonalMiddlename.apply {
            inputFormatter = FieldInputFormatter(this)
            editTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE

            editTextView.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    if (!validateName(this@apply, showError = true)) {
                        binding.buttonContinue.isEnabled = false
                    } else {
                        checkAllFieldsReady()
                    }
                }
                false
            }

            // Losing focus validates with errors shown. A pass leaves the button as it is, so only
            // another check can re-enable it.
            editTextView.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && !validateName(this@apply, showError = true)) {
                    binding.buttonContinue.isEnabled = false
                }
            }

            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    return if (!validateName(this@apply, showError = true)) {
                        binding.buttonContinue.isEnabled = false
                        false
                    } else {
                        checkAllFieldsReady()
                        true
                    }
                }
            })
        }

        // The last name passes isLastName so its character error uses the last-name message.
        binding.applicationPersonalLastname.apply {
            inputFormatter = FieldInputFormatter(this)
            editTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE

            editTextView.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    if (!validateName(this@apply, showError = true, isLastName = true)) {
                        binding.buttonContinue.isEnabled = false
                    } else {
                        checkAllFieldsReady()
                    }
                }
                false
            }

            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    return if (!validateName(this@apply, showError = true, isLastName = true)) {
                        binding.buttonContinue.isEnabled = false
                        false
                    } else {
                        checkAllFieldsReady()
                        true
                    }
                }
            })
        }

        // Tapping the gender selector opens a list picker built from the gender lookups.
        binding.applicationPersonalGender.onShowPicker =
            PtsbDropDownSelectorView.OnShowPickerListener { showPicker("gender") }

        // The date of birth is typed as text, and DateTextFormatter formats the input.
        binding.applicationPersonalDob.apply {

            editTextView.inputType = InputType.TYPE_CLASS_DATETIME or
                    InputType.TYPE_DATETIME_VARIATION_DATE
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE

            inputFormatter = DateTextFormatter()

            editTextView.setOnEditorActionListener { _, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE
                ) {
                    if (!validateDOB(this@apply, true)) {
                        binding.buttonContinue.isEnabled = false
                    } else {
                        checkAllFieldsReady()
                    }
                }
                false
            }

            // Losing focus shows any date error and disables the button. It never enables it.
            editTextView.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && !validateDOB(this@apply, true)) {
                    binding.buttonContinue.isEnabled = false
                }
            }

            editTextView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Reads the text through the binding rather than s. The !! assumes the field's
                    // text is never null.
                    val text = binding.applicationPersonalDob.text
                    // Validate once a full dd/MM/yyyy style date has been typed
                    if (text!!.length == 10) {
                        // Errors can appear while the user types: each edit that leaves the text
                        // at 10 characters validates with errors shown, then recomputes the button
                        // state.
                        validateDOB(binding.applicationPersonalDob, true)
                        checkAllFieldsReady()
                    }
                }
            })

            // Points at the same view as this@apply, through the binding.
            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    return if (!validateDOB(binding.applicationPersonalDob, true)) {
                        binding.buttonContinue.isEnabled = false
                        false
                    } else {
                        checkAllFieldsReady()
                        true
                    }
                }
            })
        }

        // One button serves both modes: save-and-return when editing, continue otherwise.
        binding.buttonContinue.setOnClickListener {
            if (editMode) {
                clickSaveChanges()
            } else {
                clickContinue()
            }
        }

        // Each lookup result is handed, with the selector it fills, to handleLookupStateChange.
        // Both requests are sent every time the view is created.
        lookupsViewModel.apply {

            titlesLiveData.observe(viewLifecycleOwner) {
                handleLookupStateChange(it, binding.applicationPersonalTitle)
            }

            gendersLiveData.observe(viewLifecycleOwner) {
                handleLookupStateChange(it, binding.applicationPersonalGender)
            }

            requestTitles()
            requestGenders()
        }

        return binding.root
    }

    /**
     * Stores both the selected key and its display value for title and gender.
     * ApplicationDraft.current must be non-null, or the !! throws.
     */
    private fun bindDataFromFields() {
        val data = ApplicationDraft.current!!

        data.title = binding.applicationPersonalTitle.valueKey
        data.titleValue = binding.applicationPersonalTitle.value
        data.firstName = binding.applicationPersonalFirstname.editText
        data.middleName = binding.applicationPersonalMiddlename.editText
        data.lastName = binding.applicationPersonalLastname.editText
        data.gender = binding.applicationPersonalGender.valueKey
        data.genderValue = binding.applicationPersonalGender.value
        data.dateOfBirth = binding.applicationPersonalDob.editText
    }

    /**
     * Called from onResume. Title and gender are restored only when the draft holds a key, and
     * their display text is looked up from the loaded lookups. If the draft has a title or gender,
     * lookupsViewModel.titles or genders must already be non-null here.
     */
    private fun bindDataToFields() {
        val data = ApplicationDraft.current!!

        if (!TextUtils.isEmpty(data.title)) binding.applicationPersonalTitle.setValue(
            data.title,
            lookupsViewModel.findValueByKey(
                data.title!!,
                lookupsViewModel.titles!!
            )
        )
        binding.applicationPersonalFirstname.editText = data.firstName
        binding.applicationPersonalMiddlename.editText = data.middleName
        binding.applicationPersonalLastname.editText = data.lastName
        if (!TextUtils.isEmpty(data.gender))
            binding.applicationPersonalGender.setValue(
                data.gender,
                lookupsViewModel.findValueByKey(data.gender!!, lookupsViewModel.genders!!)
            )
        binding.applicationPersonalDob.editText = data.dateOfBirth

        // Recomputes the button state for the restored values. This also rewrites the name fields
        // through validateName.
        checkAllFieldsReady()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Refills the fields from the draft each time the fragment resumes, then logs the edit or
     * personal-details screen view according to editMode.
     */
    override fun onResume() {
        super.onResume()
        bindDataToFields()

        if (editMode) {
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_DETAILS_EDIT,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
            )
        } else {
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_PERSONAL_DETAILS,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
            )
        }

    }

    /**
     * Builds a picker for "title" or "gender", preselecting the current key. Any other key leaves
     * the picker null, and the !! at the end throws. A selection stores both key and value, then
     * re-evaluates the button.
     */
    private fun showPicker(key: String) {
        var listPickerFragment: ListPickerFragment? = null

        if (key == "title") {
            listPickerFragment = ListPickerFragment.newInstance(
                lookupsViewModel.titles,
                binding.applicationPersonalTitle.valueKey
            )
            listPickerFragment.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String?, value: String?) {
                    binding.applicationPersonalTitle.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }

        if (key == "gender") {
            listPickerFragment = ListPickerFragment.newInstance(
                lookupsViewModel.genders,
                binding.applicationPersonalGender.valueKey
            )
            listPickerFragment.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String?, value: String?) {
                    binding.applicationPersonalGender.setValue(key, value)
                    checkAllFieldsReady()
                }
            })

        }

        // The key also serves as the fragment tag.
        listPickerFragment!!.show(FragmentManagerUtils.getFragmentManager(context), key)
    }

    /**
     * On success every field flag is "true". On back, each flag says whether that field holds
     * non-blank content. Example: pressing back with only a first name typed gives title "false",
     * first name "true", surname "false", gender "false" and DOB "false". The step name, CA_SELECT
     * value and screen choice depend on editMode and success.
     */
    private fun submitAnalytics(success: Boolean) {

        if (editMode) {
            setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_EDIT_DETAILS)
        } else {
            setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_PERSONAL_DETAILS)
        }

        // In this branch success is true, so the value is "true".
        analyticParams[AnalyticsTracker.ParamKey.CA_TITLE_FIELD] = if (success) {
            success.toString()
        } else {
            if (binding.applicationPersonalTitle.valueKey.isNullOrBlank()) "false" else "true"
        }

        analyticParams[AnalyticsTracker.ParamKey.CA_FIRST_NAME_FIELD] = if (success) {
            success.toString()
        } else {
            if (binding.applicationPersonalFirstname.editText.isNullOrBlank()) "false" else "true"
        }

        analyticParams[AnalyticsTracker.ParamKey.CA_SURNAME_FIELD] = if (success) {
            success.toString()
        } else {
            if (binding.applicationPersonalLastname.editText.isNullOrBlank()) "false" else "true"
        }

        analyticParams[AnalyticsTracker.ParamKey.CA_GENDER_FIELD] = if (success) {
            success.toString()
        } else {
            if (binding.applicationPersonalGender.valueKey.isNullOrBlank()) "false" else "true"
        }

        analyticParams[AnalyticsTracker.ParamKey.CA_DOB_FIELD] = if (success) {
            success.toString()
        } else {
            if (binding.applicationPersonalDob.editText.isNullOrBlank()) "false" else "true"
        }

        // Reports the configured maximum lengths of the first and last name fields, not the
        // lengths of the entered text.
        analyticParams[AnalyticsTracker.ParamKey.CA_FIRST_NAME_MAX] =
            binding.applicationPersonalFirstname.maxLength.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_SURNAME_MAX] =
            binding.applicationPersonalLastname.maxLength.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_DOB_INVALID] = dobInvalid.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_GENDER_OR_TITLE_INVALID] =
            genderOrTitleInvalid.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] = if (success) {
            if (editMode) {
                getString(AnalyticsTracker.ClickTarget.CA_STEP_SAVE_CHANGES.resId)
            } else {
                getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId)
            }
        } else {
            getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)
        }
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] = "false"
        // Requires ApplicationDraft.current to be non-null. It reports the draft's isReviewed
        // flag.
        analyticParams[AnalyticsTracker.ParamKey.CA_AML_COMPLIANT] =
            ApplicationDraft.current!!.isReviewed.toString()

        logAnalytics()
    }

    /**
     * Runs every check without error display, so the button is enabled only when all of them pass.
     */
    internal fun checkAllFieldsReady() {
        binding.buttonContinue.isEnabled = validateAllFields()
    }

    /**
     * The checks short-circuit left to right, so later ones don't run once one fails. The middle
     * name may stay blank, but its characters are checked. None of these calls pass showError, but
     * validateName still rewrites the name fields, validateDOB clears the date error, and the
     * title/gender check can set an error.
     */
    private fun validateAllFields(): Boolean {
        // Example: with no title selected, the chain stops at the first check, so no name field is
        // reformatted and no date error is cleared.
        return (validateIsNonEmpty(binding.applicationPersonalTitle) &&
                validateIsNonEmpty(binding.applicationPersonalFirstname) &&
                validateName(binding.applicationPersonalFirstname, isFirstName = true) &&
                validateName(binding.applicationPersonalMiddlename) &&
                validateIsNonEmpty(binding.applicationPersonalLastname) &&
                validateName(binding.applicationPersonalLastname, isLastName = true) &&
                validateIsNonEmpty(binding.applicationPersonalGender) &&
                validateDOB(binding.applicationPersonalDob) &&
                validateCrossTitleGender())
    }

    /**
     * The title and gender keys are compared as plain strings. Gender "M" with MS, MRS or MISS, or
     * gender "F" with MR, fails and marks the gender field even during silent checks. Any other
     * pair, or a missing key, clears the gender error and passes. Example: title "DR" with gender
     * "F" passes.
     */
    private fun validateCrossTitleGender(): Boolean {
        val title = binding.applicationPersonalTitle.valueKey
        val gender = binding.applicationPersonalGender.valueKey
        var validCombo = false
        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(title)) {
            validCombo = true
            binding.applicationPersonalGender.clearErrorState()
        } else {
            if (gender == "M" && (title == "MS" || title == "MRS" || title == "MISS")) {
                binding.applicationPersonalGender.setErrorState(R.string.account_application_personal_details_error_gender)
                genderOrTitleInvalid = true
            } else if (gender == "F" && title == "MR") {
                binding.applicationPersonalGender.setErrorState(R.string.account_application_personal_details_error_gender)
                genderOrTitleInvalid = true
            } else {
                validCombo = true
                binding.applicationPersonalGender.clearErrorState()
            }
        }
        return validCombo
    }

    /**
     * Parses the text with the draft's dateFormat pattern. It fails if the text does not parse, is
     * not strictly after placeholderDate, is in the future, or is under 18 whole years ago. The
     * message is shown only when showError is true, but dobInvalid is set on every failure.
     */
    internal fun validateDOB(
        dobField: PtsbFieldEditView,
        showError: Boolean = false
    ): Boolean {

        val parseDob = dobField.editText

        val dtf = DateTimeFormat.forPattern(ApplicationDraft.dateFormat)

        var dob: Instant

        // Cleared before any check, so even a silent call removes a date error shown earlier.
        dobField.clearErrorState()

        try {
            // Partial or malformed text throws IllegalArgumentException and is treated as invalid.
            dob = Instant.parse(parseDob, dtf)
        } catch (e: IllegalArgumentException) {

            if (showError) {
                dobField.setErrorState(R.string.account_application_personal_details_error_dob)
            }
            e.printStackTrace()
            dobInvalid = true
            return false
        }

        val earliestAllowedDate: Instant = Instant.parse(
            ApplicationDraft.placeholderDate,
            dtf
        )
        // A date equal to placeholderDate is rejected too, because the test is "not after".
        if (!dob.isAfter(earliestAllowedDate)) {
            if (showError) {
                dobField.setErrorState(R.string.account_application_error_date_invalid)
            }
            dobInvalid = true
            return false
        }

        if (dob.isAfterNow) {
            if (showError) {
                dobField.setErrorState(R.string.account_application_personal_details_error_future_date)
            }
            dobInvalid = true
            return false
        }

        // Counts whole years only. Example: someone turning 18 tomorrow gives 17 and is rejected.
        val ageInYears = Years.yearsBetween(dob, Instant.now()).years

        if (ageInYears < 18) {
            if (showError) {
                dobField.setErrorState(R.string.account_application_personal_details_error_18_years_old)
            }
            dobInvalid = true
            return false
        }

        return true
    }

    /**
     * Trims and reformats the text, then writes it back into the field on every call, silent ones
     * included. It then checks the allowed characters and a minimum of two characters. The flags
     * only choose which character error message is shown.
     */
    private fun validateName(
        field: PtsbFieldEditView,
        showError: Boolean = false,
        isFirstName: Boolean = false,
        isLastName: Boolean = false
    ): Boolean {

        // Assumes the field's text is never null.
        var text = field.editText!!.trim()

        text = TextFormatter.format(text, true)

        // Regex.matches must cover the whole string, so the value is either empty or made only of
        // the listed characters. Text that still holds a digit after formatting fails.
        val namePattern = "^$|[A-Za-z- .,' ]+"

        field.editTextView.setText(text)

        if (!Regex(namePattern).matches(text)) {
            if (showError) {
                if (isFirstName) {
                    field.setErrorState(R.string.account_application_personal_details_error_first_name_chars_invalid)
                } else if (isLastName) {
                    field.setErrorState(R.string.account_application_personal_details_error_last_name_chars_invalid)
                } else {
                    field.setErrorState(R.string.account_application_personal_details_error_name_chars_invalid)
                }
            }
            return false
        }

        // A single character is rejected; an empty value is left to the non-empty check
        if (text.length in 1..1) {
            // The message is filled in with the field's own label.
            if (showError) {
                field.setErrorState(
                    getString(
                        R.string.account_application_min_character_limit,
                        field.label
                    )
                )
            }
            return false
        }

        // The error is cleared only when errors are shown, so silent checks never remove an error
        // the user is looking at.
        if (showError) {
            field.clearErrorState()
        }

        return true
    }


}
