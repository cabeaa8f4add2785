/*
 * Runs the regulatory-questions step of an account application, collecting source of funds, reason
 * for opening, monthly lodgements, a US citizenship answer with a taxpayer number, and a second
 * tax residency answer with a country and tax number. Lookup lists from lookupsViewModel feed both
 * the dropdown observers and the pickers. The shared ApplicationDraft.current fills the fields
 * once per view in onResume through bindDataToFields, and receives what was entered through
 * bindDataFromFields when Continue is pressed. Every field change goes through
 * checkAllFieldsReady, which enables Continue only when validateAllFields passes.
 * ApplicationDraft.current must be non-null while this screen is used, because every access to it
 * uses !!.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.fragment.ListPickerFragment
import ie.calronia.ptsbandroid.base.utils.FragmentManagerUtils
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.FieldInputFormatter
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.FragmentApplicationRegulatoryDetailsBinding
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity
import app.repo.dp.BaseDPRepository.AuthProvider
import app.repo.dp.BaseDPRepository

/**
 * Screen for the regulatory questions; the lookup view model, analytics helpers and
 * validateIsNonEmpty come from ApplicationBaseFragment.
 */
class ApplicationRegulatoryDetailsFragment : ApplicationBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws if it is
     * read outside that window.
     */
    private var _binding: FragmentApplicationRegulatoryDetailsBinding? = null
    private val binding get() = _binding!!
    private val args: ApplicationRegulatoryDetailsFragmentArgs by navArgs()
    /**
     * Set once the draft has been copied into the fields, so that later resumes do not overwrite
     * what the user has typed since then. It is reset in onDestroyView so that a recreated view is
     * filled again.
     */
    private var fieldsBound = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentApplicationRegulatoryDetailsBinding.inflate(inflater, container, false)

        // The callback is tied to viewLifecycleOwner, so it is removed with the view. Back always
        // logs analytics with the back choice before leaving, whether or not the form is complete.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                submitAnalytics(false)
                findNavController().navigateUp()
            }
        })

        // Each dropdown opens a list picker keyed by one of the companion ids; the selection is
        // written back to that same dropdown.
        binding.ddSourceOfFunds.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_SOURCE)
            }
        })

        binding.ddReasonForOpening.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_REASON)
            }
        })

        binding.ddMonthlyLodgements.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_LODGEMENTS)
            }
        })

        // TIN field accepts digits only
        with(binding.etUsTaxpayer) {
            // The key listener, not only the input type, limits typed characters to the ten
            // digits, so pasted or hardware-keyboard input cannot add letters either.
            setInputFormatter(FieldInputFormatter(this))
            editTextView.inputType = InputType.TYPE_CLASS_NUMBER
            editTextView.keyListener = DigitsKeyListener.getInstance("0123456789")
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE
            editTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Done, Next or a hardware Enter each trigger validation with errors shown.
                    // Returning false lets the IME carry on with its default action, such as
                    // closing the keyboard.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                    ) {
                        validateTIN(this@with, true)
                        checkAllFieldsReady()
                    }
                    return false
                }
            })
            // Leaving the TIN field also validates it, so a user who taps away without pressing
            // Done still sees the error and gets an updated Continue button.
            editTextView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        validateTIN(this@with, true)
                        checkAllFieldsReady()
                    }
                }
            })
            // Called when the field view asks for validation; it shows errors and refreshes the
            // Continue button as a side effect of returning the result.
            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    val isValid = validateTIN(this@with, true)
                    checkAllFieldsReady()
                    return isValid
                }
            })
        }

        // Unlike the TIN field, this field takes free text, so letters and spaces can be typed;
        // validateOtherTaxNumber later enforces the allowed characters. It has no focus-loss
        // listener, so it is checked only on an editor action or when the view asks for
        // validation.
        with(binding.etOtherTaxNumber) {
            setInputFormatter(FieldInputFormatter(this))
            editTextView.inputType = InputType.TYPE_CLASS_TEXT
            editTextView.imeOptions = EditorInfo.IME_ACTION_DONE
            editTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                    ) {
                        validateOtherTaxNumber(this@with, true)
                        checkAllFieldsReady()
                    }
                    return false
                }
            })
            setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
                override fun onValidate(): Boolean {
                    val isValid = validateOtherTaxNumber(this@with, true)
                    checkAllFieldsReady()
                    return isValid
                }
            })
        }

        // Each yes/no answer shows or hides its dependent fields first, so the Continue check that
        // follows sees the new visibility.
        binding.vUsResident.setAnswerChangeListener(object : PtsbFieldYesNoView.AnswerChangeListener {
            override fun onAnswerChange(view: PtsbFieldYesNoView, answer: Boolean) {
                showUsResidentContainer(answer) // show TIN field for US residents
                checkAllFieldsReady()
            }
        })
        binding.vNonIeUsResidence.setAnswerChangeListener(object : PtsbFieldYesNoView.AnswerChangeListener {
            override fun onAnswerChange(view: PtsbFieldYesNoView, answer: Boolean) {
                showNonIeOrUsResidentContainer(answer)
                checkAllFieldsReady()
            }
        })

        binding.ddCountryTaxResidence.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_COUNTRY)
            }
        })

        binding.buttonContinue.setOnClickListener { clickContinue() }

        // In edit mode the same screen is reused and only the button text changes; clickContinue
        // decides where to navigate.
        if (args.editMode) {
            binding.buttonContinue.setText(R.string.account_application_button_save_and_continue)
        }

        // Each observer passes the lookup state, the dropdown to fill and the key already stored
        // in the draft to handleLookupStateChange. This lets a previously saved choice be shown
        // once its list arrives.
        lookupsViewModel.sourceOfFundsLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Resource<List<LookupItem>>> {
                override fun onChanged(data: Resource<List<LookupItem>>) {
                    handleLookupStateChange(
                        data,
                        binding.ddSourceOfFunds,
                        ApplicationDraft.current!!.sourceOfFunds
                    )
                }
            })

        lookupsViewModel.reasonsForOpeningLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Resource<List<LookupItem>>> {
                override fun onChanged(data: Resource<List<LookupItem>>) {
                    handleLookupStateChange(
                        data,
                        binding.ddReasonForOpening,
                        ApplicationDraft.current!!.reasonForOpeningAccount
                    )
                }
            })

        lookupsViewModel.monthlyLodgementsLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Resource<List<LookupItem>>> {
                override fun onChanged(data: Resource<List<LookupItem>>) {
                    handleLookupStateChange(
                        data,
                        binding.ddMonthlyLodgements,
                        ApplicationDraft.current!!.monthlyLodgements
                    )
                }
            })

        lookupsViewModel.filteredCountriesLiveData.observe(
            viewLifecycleOwner,
            object : Observer<Resource<List<LookupItem>>> {
                override fun onChanged(data: Resource<List<LookupItem>>) {
                    handleLookupStateChange(
                        data,
                        binding.ddCountryTaxResidence,
                        ApplicationDraft.current!!.otherCountryOfTaxResidence
                    )
                }
            })

        // The requests are sent after the observers are registered, so the results of all four
        // lookups reach the dropdowns.
        lookupsViewModel.requestSourceOfFunds()
        lookupsViewModel.requestReasonForOpening()
        lookupsViewModel.requestMonthlyLodgements()
        lookupsViewModel.requestCountries()

        return binding.root
    }

    /**
     * Saves the field values into the draft before anything else, so both navigation paths leave
     * with the draft up to date.
     */
    private fun clickContinue() {
        bindDataFromFields()

        val draft = ApplicationDraft.current!!
        // When the draft's fields are locked, the repository switches to the user auth provider
        // and the user id is set from the stored card number.
        if (draft.isFieldsLocked) {
            BaseDPRepository.switchAuthProvider(AuthProvider.DP_AUTH_USER_O24)
            ApplicationDraft.current!!.userId = PtsbBaseActivity.getUserCardNumber(context)
        }

        // Edit mode returns to the previous destination without logging analytics; otherwise the
        // continue choice is logged and the summary screen is opened.
        if (args.editMode) {
            findNavController().navigateUp()
        } else {
            submitAnalytics(true)
            findNavController().navigate(ApplicationRegulatoryDetailsFragmentDirections.actionApplicationRegulatoryDetailsFragmentToApplicationSummaryFragment())
        }
    }

    /**
     * GONE, not INVISIBLE, so the hidden field takes no space. validateUSFields treats a hidden
     * field as passing.
     */
    private fun showUsResidentContainer(show: Boolean) {
        binding.etUsTaxpayer.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            // reset TIN value on hide
            binding.etUsTaxpayer.text = null
            binding.etUsTaxpayer.clearError()
        }
    }

    /**
     * Hiding the group clears the country and the tax number, so answers from a hidden section are
     * not saved to the draft by bindDataFromFields.
     */
    private fun showNonIeOrUsResidentContainer(show: Boolean) {
        binding.llNonIeUsTaxResidency.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            binding.ddCountryTaxResidence.clear()
            binding.etOtherTaxNumber.text = null
            binding.etOtherTaxNumber.clearError()
        }
    }

    /**
     * Each field is logged as a filled or empty flag through validateIsNonEmpty, not as its value.
     * A yes/no question with no answer is logged as "false", the same as a "no" answer.
     */
    private fun submitAnalytics(continueButton: Boolean) {
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_REGULATORY_QUESTIONS)
        analyticParams[AnalyticsTracker.ParamKey.CA_SOURCE_OF_FUNDS] = validateIsNonEmpty(binding.ddSourceOfFunds).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_REASON_FOR_ACCOUNT] = validateIsNonEmpty(binding.ddReasonForOpening).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_US_CITIZEN_TOGGLE] = if (binding.vUsResident.answer == null) "false" else binding.vUsResident.answer.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_US_TIN] = validateIsNonEmpty(binding.etUsTaxpayer).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_FOREIGN_TAX_RESIDENT_TOGGLE] = if (binding.vNonIeUsResidence.answer == null) "false" else binding.vNonIeUsResidence.answer.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_FOREIGN_TIN] = validateIsNonEmpty(binding.etOtherTaxNumber).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_FOREIGN_TAX_COUNTRY] = validateIsNonEmpty(binding.ddCountryTaxResidence).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] = if (continueButton) getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId) else getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] = ApplicationDraft.current!!.isFieldsLocked.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_AML_COMPLIANT] = ApplicationDraft.current!!.isReviewed.toString()
        logAnalytics()
    }

    /**
     * The binding is dropped so the destroyed view is not held, and fieldsBound is cleared so the
     * next view gets the draft values again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        fieldsBound = false
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), AnalyticsTracker.ScreenName.CA_REGULATORY_QUESTIONS, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
        // The fields are filled from the draft on the first resume after the view is created, and
        // only when requireApplicationModel() returns true.
        if (requireApplicationModel() && !fieldsBound) {
            bindDataToFields()
            fieldsBound = true
        }
    }

    /**
     * Copies the draft into the fields. Dropdowns are filled only when both the stored key and the
     * lookup list are present, because the label comes from findValueByKey on that list; any that
     * are skipped are filled later by the LiveData observers.
     */
    fun bindDataToFields() {
        with(ApplicationDraft.current!!) {
            if (!sourceOfFunds.isNullOrEmpty() && lookupsViewModel.sourceOfFunds != null) {
                binding.ddSourceOfFunds.setValue(
                    sourceOfFunds,
                    lookupsViewModel.findValueByKey(sourceOfFunds!!, lookupsViewModel.sourceOfFunds!!)
                )
            }

            if (!reasonForOpeningAccount.isNullOrEmpty() && lookupsViewModel.reasonsForOpening != null) {
                binding.ddReasonForOpening.setValue(
                    reasonForOpeningAccount,
                    lookupsViewModel.findValueByKey(reasonForOpeningAccount!!, lookupsViewModel.reasonsForOpening!!)
                )
            }

            if (!monthlyLodgements.isNullOrEmpty() && lookupsViewModel.monthlyLodgements != null) {
                binding.ddMonthlyLodgements.setValue(
                    monthlyLodgements,
                    lookupsViewModel.findValueByKey(monthlyLodgements!!,lookupsViewModel.monthlyLodgements!!)
                )
            }

            // Runs only when the answer was saved. Showing or hiding the TIN field here comes
            // before the TIN text is set below; otherwise a "no" answer would clear the text just
            // restored.
            usCitizen?.apply {
                binding.vUsResident.answer = usCitizen
                showUsResidentContainer(usCitizen!!)
            }
            binding.etUsTaxpayer.editText = usTaxpayerIdentificationNumber

            // Same order as the US answer: visibility first, then the country and tax number are
            // restored.
            nonIrishResident?.apply {
                binding.vNonIeUsResidence.answer = nonIrishResident
                showNonIeOrUsResidentContainer(nonIrishResident!!)
            }
            if (!otherCountryOfTaxResidence.isNullOrEmpty() && lookupsViewModel.filteredCountries != null) {
                binding.ddCountryTaxResidence.setValue(
                    otherCountryOfTaxResidence,
                    lookupsViewModel.findValueByKey(otherCountryOfTaxResidence!!, lookupsViewModel.filteredCountries!!)
                )
            }
            binding.etOtherTaxNumber.editText = otherCountryTaxIdNumber

            // Check all fields are valid
            checkAllFieldsReady()
        }
    }

    /**
     * Stores dropdown keys, not labels, and the raw yes/no answers, which stay null if unanswered.
     * Fields hidden by a "no" answer have already been cleared, so their values are saved empty.
     */
    fun bindDataFromFields() {
        with(ApplicationDraft.current!!) {
            sourceOfFunds = binding.ddSourceOfFunds.valueKey
            reasonForOpeningAccount = binding.ddReasonForOpening.valueKey
            monthlyLodgements = binding.ddMonthlyLodgements.valueKey
            usCitizen = binding.vUsResident.answer
            usTaxpayerIdentificationNumber = binding.etUsTaxpayer.text
            nonIrishResident = binding.vNonIeUsResidence.answer
            otherCountryOfTaxResidence = binding.ddCountryTaxResidence.valueKey
            otherCountryTaxIdNumber = binding.etOtherTaxNumber.text
        }
    }

    /**
     * Called after every input change so the button reflects the whole form. Validation here shows
     * no errors.
     */
    fun checkAllFieldsReady() {
        binding.buttonContinue.isEnabled = validateAllFields()
    }

    /**
     * The && chain stops at the first failure, so later validators, including the side effects of
     * validateOtherTaxNumber, run only when every earlier check passes.
     */
    fun validateAllFields(): Boolean {
        return validateIsNonEmpty(binding.ddSourceOfFunds)
                && validateIsNonEmpty(binding.ddReasonForOpening)
                && validateIsNonEmpty(binding.ddMonthlyLodgements)
                && validateIsNonEmpty(binding.vUsResident)
                && validateIsNonEmpty(binding.vNonIeUsResidence)
                && validateUSFields(false)
                && validateOtherCountryFields(false)
    }

    /**
     * Builds the picker for the requested list and preselects the dropdown's current key. The id
     * also becomes the fragment tag. An id other than the four companion values leaves picker
     * null, and the !! at the end then throws.
     */
    fun showPicker(lookupTableId: String) {
        var picker: ListPickerFragment? = null
        if (lookupTableId == LOOKUP_SOURCE) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.sourceOfFunds, binding.ddSourceOfFunds.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(valueKey: String, valueLabel: String) {
                    binding.ddSourceOfFunds.setValue(valueKey, valueLabel)
                    checkAllFieldsReady()
                }
            })
        }
        if (lookupTableId == LOOKUP_REASON) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.reasonsForOpening, binding.ddReasonForOpening.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(valueKey: String, valueLabel: String) {
                    binding.ddReasonForOpening.setValue(valueKey, valueLabel)
                    checkAllFieldsReady()
                }
            })
        }
        if (lookupTableId == LOOKUP_LODGEMENTS) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.monthlyLodgements, binding.ddMonthlyLodgements.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(valueKey: String, valueLabel: String) {
                    binding.ddMonthlyLodgements.setValue(valueKey, valueLabel)
                    checkAllFieldsReady()
                }
            })
        }
        if (lookupTableId == LOOKUP_COUNTRY) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.filteredCountries, binding.ddCountryTaxResidence.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(valueKey: String, valueLabel: String) {
                    binding.ddCountryTaxResidence.setValue(valueKey, valueLabel)
                    checkAllFieldsReady()
                }
            })
        }
        // The picker is shown through the fragment manager that FragmentManagerUtils resolves from
        // the context.
        picker!!.show(FragmentManagerUtils.getFragmentManager(context), lookupTableId)
    }

    /**
     * Passes when the TIN field is hidden. When it is visible, it uses the eager `or`, so both
     * checks run and both can set errors. For example, an empty field fails the non-empty check
     * and still gets the length message from validateTIN when showError is true.
     */
    fun validateUSFields(showError: Boolean): Boolean {
        return if (binding.etUsTaxpayer.visibility == View.VISIBLE) {
            !(!validateIsNonEmpty(binding.etUsTaxpayer, showError) or
                    !validateTIN(binding.etUsTaxpayer, showError))
        } else true
    }

    /**
     * Digits alone are not enough: the number must be exactly maxCharacters long and must match
     * the pattern below.
     */
    fun validateTIN(tinField: PtsbFieldEditView, showError: Boolean): Boolean {

        val taxCharacters: String = tinField.editText!!
        val maxCharacters = 9
        // A match requires 1 to 9 digits that are not, as a whole, an ascending run of digits
        // ending in 9, where one non-digit may sit between steps, nor nine copies of one digit.
        // For example, "123456789" and "111111111" fail, while "123456780" and "512891234" match.
        val invalidDigits = Regex("^(?!(?:0\\D?1\\D?2\\D?3\\D?4\\D?5\\D?6\\D?7\\D?8\\D?9|1\\D?2\\D?3\\D?4\\D?5\\D?6\\D?7\\D?8\\D?9|2\\D?3\\D?4\\D?5\\D?6\\D?7\\D?8\\D?9|3\\D?4\\D?5\\D?6\\D?7\\D?8\\D?9|4\\D?5\\D?6\\D?7\\D?8\\D?9|5\\D?6\\D?7\\D?8\\D?9|6\\D?7\\D?8\\D?9|7\\D?8\\D?9|8\\D?9|0{9}|1{9}|2{9}|3{9}|4{9}|5{9}|6{9}|7{9}|8{9}|9{9})\$)[0-9]{1,9}?\$")

        // At exactly nine characters, a value that fails the pattern gets the invalid-TIN error
        // and false. A passing value clears any earlier error only when showError is true.
        if (taxCharacters.length == maxCharacters) {
            if (!taxCharacters.matches(invalidDigits)) {
                tinField.setErrorState(getString(R.string.application_regulatory_questions_tin_invalid_error))
                return false
            } else {
                if (showError) {
                    tinField.clearError()
                }
                return true
            }
        } else if (taxCharacters.length < maxCharacters) {
            if (showError) {
                tinField.setErrorState(
                    getString(
                        R.string.account_application_regulatory_TIN_min_chars
                    )
                )
            }
        } else if (showError) {
            tinField.setErrorState(
                getString(
                    R.string.account_application_min_character_limit,
                    tinField.label
                )
            )
        }

        return false

    }

    /**
     * Returns true only for a value that, once spaces are removed, has at least nine characters
     * and is made only of ASCII letters, digits and spaces. On success it rewrites the field
     * without spaces.
     */
    fun validateOtherTaxNumber(taxField: PtsbFieldEditView, showError: Boolean): Boolean {
        val taxCharacters: String = taxField.editText!!
        // matches() must cover the whole string, so this accepts either an empty string or a run
        // of only letters, digits and spaces. Any other character, such as a hyphen, fails.
        val invalidAlphaNumeric = Regex("^$|[A-Za-z0123456789 ]+")

        // A valid number has at least 9 characters. Lengths 0 to 8 all fail, with the same
        // message. The 9-character minimum is measured after spaces are removed.
        if (taxCharacters.length > 1) {
            // For example, "AB 123 456 7" has length 12 and becomes "AB1234567", which has length
            // 9, so it passes this check. "AB 123" becomes "AB123", with length 5, and fails.
            if (taxCharacters.replace(" ", "").length < 9) {
                if (showError) {
                    taxField.setErrorState(
                        getString(
                            R.string.account_application_min_character_limit,
                            taxField.label
                        )
                    )
                }
                return false
            } else if (!taxCharacters.matches(invalidAlphaNumeric)) {
                if (showError) {
                    taxField.setErrorState(R.string.account_application_regulatory_error_tax_chars_invalid)
                }
                return false
            } else {
                if (showError) {
                    taxField.clearError()
                }
                // The field keeps the spaceless form. Because validateAllFields reaches this
                // method, a passing value can be rewritten even while the user is editing another
                // field.
                taxField.editText = taxCharacters.replace(
                    " ",
                    ""
                )
            }
        } else {
            if (showError) {
                taxField.setErrorState(
                    getString(
                        R.string.account_application_min_character_limit,
                        taxField.label
                    )
                )
            }
            return false
        }

        return true
    }


    /**
     * Passes when the residency group is hidden. When visible, the eager `or` runs all three
     * checks; the last one is called with showError false, so only the two non-empty checks can
     * show errors from here.
     */
    fun validateOtherCountryFields(showError: Boolean): Boolean {
        return if (binding.llNonIeUsTaxResidency.visibility == View.VISIBLE) {
            !(!validateIsNonEmpty(binding.ddCountryTaxResidence, showError) or
                    !validateIsNonEmpty(binding.etOtherTaxNumber, showError) or
                    !validateOtherTaxNumber(binding.etOtherTaxNumber, false))
        } else true
    }

    /**
     * Ids that select the lookup list in showPicker and serve as the picker's fragment tag.
     */
    companion object {
        val LOOKUP_SOURCE = "source"
        val LOOKUP_REASON = "reason"
        val LOOKUP_LODGEMENTS = "lodgements"
        val LOOKUP_COUNTRY = "country"
    }

}
