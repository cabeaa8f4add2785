/*
 * Collects the additional-details step of an account application: country of birth, nationality,
 * mother's maiden name, marital, residential and employment status, occupation, industry,
 * dependent children and, for drafts whose fields are not locked, a related-party yes/no answer.
 * The shared ApplicationDraft.current is the single store: onResume calls bindDataToFields to fill
 * the widgets from it, and clickContinue calls bindDataFromFields to copy them back. onCreateView
 * wires every listener, requests the lookup lists and observes them, so drop-downs can only show
 * labels once each list has loaded. Every picker choice or answer change re-runs
 * checkAllFieldsReady to enable or disable Continue. The binding is only usable between
 * onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel
import ie.calronia.ptsbandroid.account.viewmodel.AdditionalDetailsViewModel
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.base.fragment.ListPickerFragment
import ie.calronia.ptsbandroid.base.utils.FragmentManagerUtils
import ie.calronia.ptsbandroid.base.utils.TextFormatter
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.FieldInputFormatter
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView
import ie.calronia.ptsbandroid.databinding.ApplicationAdditionalDetailsBinding
import app.repo.dp.BaseDPRepository.AuthProvider
import app.repo.dp.BaseDPRepository as AuthUserTracker

class ApplicationAdditionalDetailsFragment : ApplicationBaseFragment() {

    /**
     * Set to true in onCreateView when the draft's fields are locked; it lets validateAllFields
     * skip the related-party answer, whose container is hidden in that case.
     */
    private var isExistingCustomer: Boolean = false
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below throws if it
     * is read outside that window.
     */
    private var _binding: ApplicationAdditionalDetailsBinding? = null
    /**
     * Activity-scoped, so it is shared with other fragments in the same activity; this screen only
     * observes its resetLiveData.
     */
    private val additionalViewModel: AdditionalDetailsViewModel by activityViewModels()
    /**
     * Its editMode flag decides the Continue label and whether Continue returns to the previous
     * screen or moves on to regulatory details.
     */
    private val args: ApplicationAdditionalDetailsFragmentArgs by navArgs()

    /**
     * Selects which lookup list and drop-down showPicker works on; its name also becomes the tag
     * of the shown picker, for example "Marital".
     */
    enum class LOOKUP_FIELD {
        CountryOfBirth,
        Nationality,
        Marital,
        Residential,
        Employment,
        Occupation,
        Industry,
        DependentChildren,
    }

    /** Find the matching keys for country of birth and nationality text values */
    private fun bindCountryAndNationalityToFields() {
        // Runs on every sortedCountriesLiveData emission, so it may run several times while the
        // lists load.
        val draft = ApplicationDraft.current!!

        // Until the countries list exists, nothing is bound, but the Continue state is still
        // recomputed below.
        if (lookupsViewModel.countries != null) {
            // isEditable is false when the draft's fields are locked or it already had a country
            // of birth on first entry (see onCreateView), so the country is shown as fixed text
            // instead of a picker.
            if (!draft.isEditable) {
                if (draft.countryOfResidence != null) {
                    // countryOfResidence is matched as a display value and turned into a list key,
                    // replacing any stored countryOfBirth key.
                    draft.countryOfBirth = lookupsViewModel.findKeyForValue(draft.countryOfResidence, lookupsViewModel.countries!!)
                }
                val key = draft.countryOfBirth
                // The key is turned back into its label so the drop-down and the fixed text show
                // the same country name.
                val value = lookupsViewModel.findValueByKey(draft.countryOfBirth!!, lookupsViewModel.countries!!)
                binding.ddCountryOfBirth.setValue(key, value)
                binding.ddCountryOfBirth.setFixedValue(true)
                binding.ddCountryOfBirth.fixedTextView.text = value
            }
            // Same scheme as country of birth: isShowSummary false means nationality is shown
            // fixed, taking its key from taxResidency when that is set.
            if (!draft.isShowSummary) {
                if (draft.taxResidency != null) {
                    draft.nationalOf = lookupsViewModel.findKeyForValue(draft.taxResidency, lookupsViewModel.countries!!)
                }
                val key = draft.nationalOf
                val value = lookupsViewModel.findValueByKey(draft.nationalOf!!, lookupsViewModel.countries!!)
                binding.ddNationality.setValue(key, value)
                binding.ddNationality.setFixedValue(true)
                binding.ddNationality.fixedTextView.text = value
            }
        }

        checkAllFieldsReady()
    }

    /**
     * Copies every widget value into the draft. Only clickContinue calls it, so leaving through
     * the back handler does not store edits.
     */
    private fun bindDataFromFields() {
        val draft = ApplicationDraft.current!!
        draft.countryOfBirth = binding.ddCountryOfBirth.valueKey
        draft.nationalOf = binding.ddNationality.valueKey
        draft.motherMaidenName = binding.etMothersName.text
        draft.maritalStatus = binding.ddMaritalStatus.valueKey
        draft.resStatus = binding.ddResidentialStatus.valueKey
        draft.employmentStatus = binding.ddEmploymentStatus.valueKey
        draft.occupation = binding.ddOccupation.valueKey
        draft.industry = binding.ddIndustry.valueKey
        draft.noOfDependents = binding.ddDependentChildren.valueKey
        // The related-party container is hidden for locked drafts, so its answer is only stored
        // when the fields are not locked.
        if (!draft.isFieldsLocked) {
            draft.relatedSeniorParty = binding.tvRelatedPartyAnswer.getAnswer()
        }
    }

    /**
     * Fills the widgets from the draft on each resume. Each drop-down is set only when the draft
     * holds a non-empty key and its list is already loaded; otherwise it is left as it is here.
     */
    private fun bindDataToFields() {
        val draft = ApplicationDraft.current!!
        // bind mother's name
        if (draft.isFieldsLocked && !draft.isReadOnly) {
            binding.etMothersName.setText(draft.motherMaidenName)
            binding.etMothersName.setFixedValue(true)
            binding.etMothersName.fixedTextView.text = draft.motherMaidenName
        } else {
            binding.etMothersName.setText(draft.motherMaidenName)
        }

        // bind lookups
        if (!draft.maritalStatus.isNullOrEmpty() && lookupsViewModel.maritalStatuses != null) {
            binding.ddMaritalStatus.setValue(
                draft.maritalStatus,
                lookupsViewModel.findValueByKey(draft.maritalStatus!!, lookupsViewModel.maritalStatuses!!)
            )
        }
        if (!draft.resStatus.isNullOrEmpty() && lookupsViewModel.residentialStatuses != null) {
            binding.ddResidentialStatus.setValue(
                draft.resStatus,
                lookupsViewModel.findValueByKey(draft.resStatus!!, lookupsViewModel.residentialStatuses!!)
            )
        }
        if (!draft.employmentStatus.isNullOrEmpty() && lookupsViewModel.employmentStatuses != null) {
            binding.ddEmploymentStatus.setValue(
                draft.employmentStatus,
                lookupsViewModel.findValueByKey(draft.employmentStatus!!, lookupsViewModel.employmentStatuses!!)
            )
            // Restores the occupation/industry visibility that matches the saved status, which
            // also requests those lists when they are shown.
            checkShowEmployedFields(draft.employmentStatus)
        }
        if (!draft.occupation.isNullOrEmpty() && lookupsViewModel.occupations != null) {
            binding.ddOccupation.setValue(
                draft.occupation,
                lookupsViewModel.findValueByKey(draft.occupation!!, lookupsViewModel.occupations!!)
            )
        }
        if (!draft.industry.isNullOrEmpty() && lookupsViewModel.industrySectors != null) {
            binding.ddIndustry.setValue(
                draft.industry,
                lookupsViewModel.findValueByKey(draft.industry!!, lookupsViewModel.industrySectors!!)
            )
        }
        if (draft.noOfDependents != null && lookupsViewModel.numberOptions != null) {
            // The count is compared as text because the number options are looked up by string
            // key, e.g. 2 becomes "2".
            val dependentNumber = draft.noOfDependents.toString()
            binding.ddDependentChildren.setValue(
                dependentNumber,
                lookupsViewModel.findValueByKey(dependentNumber, lookupsViewModel.numberOptions!!)
            )
        }
        // Mirrors bindDataFromFields: the answer is only restored when the related-party container
        // is visible.
        if (!draft.isFieldsLocked) {
            binding.tvRelatedPartyAnswer.setAnswer(draft.relatedSeniorParty)
        }
        checkAllFieldsReady()
    }

    /** Enable continue button if all fields are valid */
    internal fun checkAllFieldsReady() {
        // Called after every selection, answer change and successful name check, so the button
        // always reflects the latest state.
        binding.buttonContinue.isEnabled = validateAllFields()
    }

    /**
     * A null status leaves visibility as it is; any of the four listed codes hides occupation and
     * industry, and any other code shows them.
     */
    private fun checkShowEmployedFields(status: String?) {
        if (status != null) {
            val isRetiredUnemployed = status in listOf(
                AccountApplicationLookupsViewModel.codeU,
                AccountApplicationLookupsViewModel.codeH,
                AccountApplicationLookupsViewModel.codeR,
                AccountApplicationLookupsViewModel.codeX
            )
            showEmployedFields(!isRetiredUnemployed)
        }
    }

    /**
     * Only a status equal to codeX opens this dialog. It is called only from a picker choice, so
     * restoring a saved status never reopens it.
     */
    private fun checkShowStudentDialog(status: String?) {
        if (AccountApplicationLookupsViewModel.codeX == status) {
            findNavController().navigate(R.id.applicationStudentDialog)
        }
    }

    /**
     * Fields are saved to the draft first so both branches leave with the draft current. In edit
     * mode it only pops back, and analytics are submitted only on the forward path.
     */
    private fun clickContinue() {
        bindDataFromFields()
        if (args.editMode) {
            val draft = ApplicationDraft.current!!
            if (draft.isFieldsLocked) {
                AuthUserTracker.track(AuthProvider.DP_AUTH_USER_O24)
            }
            findNavController().popBackStack()
        } else {
            submitAnalytics(true)
            findNavController().navigate(ApplicationAdditionalDetailsFragmentDirections.actionApplicationAdditionalDetailsFragmentToApplicationRegulatoryDetailsFragment())
        }
    }

    internal val binding
        get() = _binding!!

    /**
     * Showing the fields requests their lists, which arrive through the occupation and industry
     * observers; hiding them clears any selection so stale values are not saved.
     */
    private fun showEmployedFields(employed: Boolean) {
        binding.ddOccupation.visibility = if (employed) View.VISIBLE else View.GONE
        binding.ddIndustry.visibility = if (employed) View.VISIBLE else View.GONE
        if (employed) {
            lookupsViewModel.requestOccupations()
            lookupsViewModel.requestIndustrySectors()
        } else {
            binding.ddOccupation.clearSelection()
            binding.ddIndustry.clearSelection()
        }
    }

    /**
     * Builds a ListPickerFragment from the field's list and current key; each listener writes the
     * choice into its drop-down and re-checks Continue. All eight LOOKUP_FIELD values are handled,
     * so picker is always assigned before show.
     */
    private fun showPicker(field: LOOKUP_FIELD) {
        var picker: ListPickerFragment? = null

        if (field == LOOKUP_FIELD.CountryOfBirth) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.sortedCountries, binding.ddCountryOfBirth.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddCountryOfBirth.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Nationality) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.sortedCountries, binding.ddNationality.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddNationality.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Marital) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.maritalStatuses, binding.ddMaritalStatus.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddMaritalStatus.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Residential) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.residentialStatuses, binding.ddResidentialStatus.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddResidentialStatus.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Employment) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.employmentStatuses, binding.ddEmploymentStatus.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    // Besides storing the choice, an employment change toggles the occupation and
                    // industry fields and may open the student dialog before Continue is
                    // re-checked.
                    binding.ddEmploymentStatus.setValue(key, value)
                    checkShowEmployedFields(key)
                    checkShowStudentDialog(key)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Occupation) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.occupations, binding.ddOccupation.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddOccupation.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.Industry) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.industrySectors, binding.ddIndustry.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddIndustry.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }
        if (field == LOOKUP_FIELD.DependentChildren) {
            picker = ListPickerFragment.newInstance(lookupsViewModel.numberOptions, binding.ddDependentChildren.valueKey)
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String, value: String) {
                    binding.ddDependentChildren.setValue(key, value)
                    checkAllFieldsReady()
                }
            })
        }

        picker!!.show(FragmentManagerUtils.getFragmentManager(context), field.name)
    }

    /**
     * Only reachable when the fields are not locked, because the info view's click listener is
     * wired only in that case.
     */
    private fun showRelatedPartyInfo() {
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.account_application_related_party_alert_title)
            setMessage(R.string.account_application_related_party_alert_description)
            setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
        }.create().show()
    }

    /**
     * Called with true from the forward Continue path and with false from the back handler. Each
     * field is logged only as "true" or "false" for whether it has a value, never its content.
     */
    private fun submitAnalytics(isContinue: Boolean) {
        setAnalyticsStep(ClickTarget.CA_STEP_ADDITIONAL_QUESTIONS)
        analyticParams[ParamKey.CA_BIRTH_COUNTRY] = validateIsNonEmpty(binding.ddCountryOfBirth).toString()
        analyticParams[ParamKey.CA_NATIONALITY] = validateIsNonEmpty(binding.ddNationality).toString()
        analyticParams[ParamKey.CA_MOTHERS_MAIDEN_NAME] = validateIsNonEmpty(binding.etMothersName).toString()
        analyticParams[ParamKey.CA_MARITAL_STATUS] = validateIsNonEmpty(binding.ddMaritalStatus).toString()
        analyticParams[ParamKey.CA_RESIDENTIAL_STATUS] = validateIsNonEmpty(binding.ddResidentialStatus).toString()
        analyticParams[ParamKey.CA_EMPLOYMENT_STATUS] = validateIsNonEmpty(binding.ddEmploymentStatus).toString()
        analyticParams[ParamKey.CA_SELECT] = if (isContinue) getString(ClickTarget.CA_SELECT_CONTINUE.resId) else getString(ClickTarget.CA_SELECT_BACK.resId)
        // The existing-customer and compliance flags come straight from the draft's isFieldsLocked
        // and isReviewed.
        analyticParams[ParamKey.CA_EXISTING_CUSTOMER] = ApplicationDraft.current!!.isFieldsLocked.toString()
        analyticParams[ParamKey.CA_AML_COMPLIANT] = ApplicationDraft.current!!.isReviewed.toString()
        logAnalytics()
    }

    /**
     * Evaluation stops at the first failing check, so validateName, which rewrites the field's
     * text, only runs once the earlier fields are filled and the name is non-empty. The
     * related-party answer is required only when isExistingCustomer is false.
     */
    private fun validateAllFields(): Boolean {
        return validateIsNonEmpty(binding.ddCountryOfBirth)
                && validateIsNonEmpty(binding.ddNationality)
                && validateIsNonEmpty(binding.ddMaritalStatus)
                && validateIsNonEmpty(binding.etMothersName)
                && validateName(binding.etMothersName)
                && validateIsNonEmpty(binding.ddResidentialStatus)
                && validateIsNonEmpty(binding.ddEmploymentStatus)
                && validateIsNonEmpty(binding.ddOccupation)
                && validateIsNonEmpty(binding.ddIndustry)
                && validateIsNonEmpty(binding.ddDependentChildren)
                && (isExistingCustomer || validateIsNonEmpty(binding.tvRelatedPartyAnswer))
    }

    /** Format the entered name and check its characters and length */
    internal fun validateName(view: PtsbFieldEditView, showErrors: Boolean = false): Boolean {
        // The trimmed, formatted name is written back into the field, so every validation also
        // normalises what the user sees.
        val formattedValue = TextFormatter.format(view.editText!!.trim(), true)
        view.editTextView.setText(formattedValue!!)

        // Accepts an empty string or one made only of letters, spaces, hyphens, dots, commas and
        // apostrophes; "O'Brien-Smith" passes, "Anne2" fails. The empty case passes here because
        // emptiness is checked separately by validateIsNonEmpty.
        val valid = formattedValue.matches(Regex("^$|[A-Za-z- .,' ]+"))
        if (!valid) {
            if (showErrors) {
                view.setErrorState(R.string.account_application_additional_questions_invalid_characters_error)
            }
            return false
        } else {
            // a single character is too short
            if (formattedValue.length in 1 until 2) {
                if (showErrors) {
                    view.setErrorState(getString(R.string.account_application_additional_questions_min_length_error))
                }
                return false
            }
        }
        // Errors are shown or cleared only when the caller asks, so the silent check in
        // validateAllFields never changes the error display.
        if (showErrors) {
            view.clearErrorState()
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before anything below, because every step that follows goes
        // through it.
        _binding = ApplicationAdditionalDetailsBinding.inflate(inflater, container, false)

        val draft = ApplicationDraft.current!!
        // A locked draft marks the user as an existing customer and hides the related-party
        // question, so that answer is neither required nor saved.
        if (draft.isFieldsLocked) {
            isExistingCustomer = true
            AuthUserTracker.track(AuthProvider.DP_AUTH_USER_SYSTEM)
            binding.llRelatedPartyContainer.visibility = View.GONE
        } else {
            binding.relatedPartyInfo.setOnClickListener { showRelatedPartyInfo() }
        }

        // Tied to the view's lifecycle, so it is removed with the view. Back logs the step as a
        // back action and pops without saving edits.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                submitAnalytics(false)
                findNavController().popBackStack()
            }
        })

        binding.ddCountryOfBirth.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.CountryOfBirth)
            }
        })
        binding.ddNationality.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Nationality)
            }
        })
        binding.ddMaritalStatus.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Marital)
            }
        })
        binding.ddResidentialStatus.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Residential)
            }
        })
        binding.ddEmploymentStatus.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Employment)
            }
        })
        binding.ddOccupation.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Occupation)
            }
        })
        binding.ddIndustry.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.Industry)
            }
        })
        binding.ddDependentChildren.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(view: View) {
                showPicker(LOOKUP_FIELD.DependentChildren)
            }
        })
        // The formatter receives the max-length error text; the character and minimum-length rules
        // are applied separately by validateName.
        binding.etMothersName.setInputFormatter(
            FieldInputFormatter(
                binding.etMothersName,
                getString(R.string.account_application_additional_questions_max_length_error)
            )
        )
        binding.etMothersName.editTextView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        binding.etMothersName.editTextView.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.etMothersName.editTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Both the Enter key and the IME next/done actions run the visible name check.
                // Returning false leaves the default editor action handling in place.
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateName(binding.etMothersName, true)) {
                        checkAllFieldsReady()
                    } else {
                        binding.buttonContinue.isEnabled = false
                    }
                }
                return false
            }
        })
        // A failed name check disables Continue at once instead of waiting for the next full
        // validation.
        binding.etMothersName.setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
            override fun onValidate(): Boolean {
                if (!validateName(binding.etMothersName, true)) {
                    binding.buttonContinue.isEnabled = false
                    return false
                } else {
                    checkAllFieldsReady()
                    return true
                }
            }
        })

        binding.tvRelatedPartyAnswer.setAnswerChangeListener(object : PtsbFieldYesNoView.AnswerChangeListener {
            override fun onAnswerChange(view: PtsbFieldYesNoView, answer: Boolean) {
                checkAllFieldsReady()
            }
        })
        binding.buttonContinue.setOnClickListener {
            clickContinue()
        }
        // In edit mode the flags below are never computed. Otherwise they are computed once per
        // draft, because isLinkedToBranch is set afterwards. For example, on first entry with an
        // unlocked draft and empty countryOfBirth, isEditable becomes true and country of birth
        // stays pickable on later visits too.
        if (args.editMode) {
            binding.buttonContinue.setText(R.string.account_application_button_save_and_continue)
        } else if (!draft.isLinkedToBranch) {
            draft.isEditable = if (!draft.isFieldsLocked) TextUtils.isEmpty(draft.countryOfBirth) else false
            draft.isShowSummary = if (!draft.isFieldsLocked) TextUtils.isEmpty(draft.nationalOf) else false
            draft.isReadOnly = TextUtils.isEmpty(draft.motherMaidenName)
            draft.isLinkedToBranch = true
        }

        // One countries list feeds both the country of birth and the nationality drop-downs before
        // their fixed-value handling runs.
        lookupsViewModel.sortedCountriesLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddCountryOfBirth, ApplicationDraft.current!!.countryOfBirth)
            handleLookupStateChange(resource, binding.ddNationality, ApplicationDraft.current!!.nationalOf)
            bindCountryAndNationalityToFields()
        })
        lookupsViewModel.maritalStatusesLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddMaritalStatus, ApplicationDraft.current!!.maritalStatus)
        })
        lookupsViewModel.residentialStatusesLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddResidentialStatus, ApplicationDraft.current!!.resStatus)
        })
        lookupsViewModel.employmentStatusesLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddEmploymentStatus, ApplicationDraft.current!!.employmentStatus)
            // Visibility of occupation and industry is re-applied once employment statuses arrive,
            // using the status saved in the draft.
            checkShowEmployedFields(ApplicationDraft.current!!.employmentStatus)
        })
        lookupsViewModel.occupationsLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddOccupation, ApplicationDraft.current!!.occupation)
        })
        lookupsViewModel.industrySectorsLiveData.observe(viewLifecycleOwner, { resource ->
            handleLookupStateChange(resource, binding.ddIndustry, ApplicationDraft.current!!.industry)
        })
        // Occupation and industry are not requested here; showEmployedFields requests them only
        // when those fields become visible.
        lookupsViewModel.requestCountries()
        lookupsViewModel.requestMaritalStatuses()
        lookupsViewModel.requestResidentialStatuses()
        lookupsViewModel.requestEmploymentStatuses()
        // The dependent-children options are filled directly, with no LiveData observer, so they
        // are available to bindDataToFields right away.
        lookupsViewModel.fillNumberOptions()
        binding.ddDependentChildren.setState(0)
        // Any emission hides and clears occupation and industry, then re-checks whether Continue
        // can be enabled.
        additionalViewModel.resetLiveData.observe(viewLifecycleOwner, {
            showEmployedFields(false)
            checkAllFieldsReady()
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any later access through binding throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not just the first display.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.CA_ADDITIONAL_QUESTIONS, ScreenClass.PRODUCT_APPLICATION)
        // populate the fields from the application model
        if (requireApplicationModel()) {
            // Runs on every resume, refilling the widgets from the draft, which holds only values
            // saved by clickContinue or set on first entry.
            bindDataToFields()
        }
    }
}
