/*
 * Collects the applicant's home address and the date they moved there, as one step of an account
 * application. A yes/no answer about living in Ireland switches between an eircode search path and
 * a direct route to the non-resident screen. A tap on the eircode field opens a search sheet, and
 * its result reaches this fragment through the lookupsViewModel observers, which set
 * mSelectedAddress. The move date is checked from several listeners, and validateDateMoved writes
 * it to both mMovedDate and ApplicationDraft.current. Continue sends both values through
 * applicationViewModel and moves on only when mainApplicantResult reports SUCCESS.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import ie.calronia.api.models.general.servicemesh.SMAddress
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.FragmentApplicationAddressDetailsBinding
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.helpers.DateTextFormatter
import org.joda.time.DateTime
import org.joda.time.Instant
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat

class ApplicationAddressDetailsFragment : ApplicationBaseFragment() {

    private var _binding: FragmentApplicationAddressDetailsBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    /**
     * Cleared at the start of every validateDateMoved call and set only when that call succeeds,
     * so it is non-null only after a passing check.
     */
    private var mMovedDate: DateTime? = null
    /**
     * Replaced by each successful address lookup, and it becomes null when the response has no
     * postal address.
     */
    private var mSelectedAddress: SMAddress? = null

    private fun checkAllFieldsReady() {
        binding.btnContinue.isEnabled = validateAllFields()
    }

    /**
     * Parses the text with ApplicationDraft.dateFormat, then rejects dates that are not after
     * placeholderDate or that lie in the future. With isFinal false it still clears any error
     * already shown but does not set a new one, so silent checks from validateAllFields and
     * submitAnalytics can hide a visible error.
     */
    fun validateDateMoved(dateField: PtsbFieldEditView, isFinal: Boolean = false): Boolean {
        val date: String = dateField.editText
        mMovedDate = null
        val helper = ApplicationDraft
        val dateFormatter = DateTimeFormat.forPattern(helper.dateFormat)
        dateField.clearErrorState()
        val dob: DateTime
        try {
            dob = DateTime.parse(date, dateFormatter)
        } catch (e: IllegalArgumentException) {
            if (isFinal) {
                dateField.setErrorState(R.string.account_application_error_date_invalid)
            }
            e.printStackTrace()
            return false
        }
        // The check is strict: a date equal to placeholderDate fails just as an earlier one does.
        val minDate = Instant.parse(helper.placeholderDate, dateFormatter)
        if (!dob.isAfter(minDate)) {
            if (isFinal) {
                dateField.setErrorState(R.string.account_application_error_date_invalid)
            }
            return false
        }

        if (dob.isAfterNow) {
            if (isFinal) {
                dateField.setErrorState(R.string.account_application_personal_details_error_future_date)
            }
            return false
        }
        val age = Years.yearsBetween(dob, Instant.now())
        if (age.years < 0) {
            if (isFinal) {
                dateField.setErrorState(R.string.account_application_personal_details_error_18_years_old)
            }
            return false
        }
        mMovedDate = dob

        // Persisting to the shared draft lets setDateMoved restore the value in onResume; this
        // throws if there is no current draft.
        helper.current!!.residingSince = dob

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentApplicationAddressDetailsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ADDRESS_DETAILS)

        // The callback is bound to viewLifecycleOwner, so it is removed with the view; it logs
        // analytics as not-continued before going back.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    submitAnalytics(false)
                    findNavController().popBackStack()
                }
            })

        binding.vLivingInIreland.setAnswerChangeListener(object : PtsbFieldYesNoView.AnswerChangeListener {
            // A "no" answer enables Continue at once and hides the address and date, which matches
            // validateAllFields returning true for that answer.
            override fun onAnswerChange(view: PtsbFieldYesNoView, answer: Boolean) {
                showEirCodeSearchField(answer)
                if (!answer) {
                    binding.btnContinue.isEnabled = true
                    showSelectedAddressNMoveDate(answer)
                } else {
                    checkAllFieldsReady()
                }
            }
        })

        // Only opens the search sheet; the chosen address and eircode come back through the two
        // lookupsViewModel observers below.
        binding.etEircode.setOnClickListener {
            val addressModal = ApplicationSearchAddressFragment()
            addressModal.show(requireActivity().supportFragmentManager , "Search_Address_Bottomsheet")
        }

        val dateMovedField = binding.etDateMoved
        dateMovedField.editTextView.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        dateMovedField.editTextView.imeOptions = EditorInfo.IME_ACTION_DONE
        dateMovedField.setTextFormatter(DateTextFormatter())
        // Enter, Next and Done all trigger a validation that shows errors. Returning false leaves
        // the event unconsumed, so the system's default handling for the action still runs.
        dateMovedField.editTextView.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
            ) {
                if (validateDateMoved(dateMovedField, true)) {
                    checkAllFieldsReady()
                }
            }
            false
        }
        dateMovedField.editTextView.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                validateDateMoved(dateMovedField, true)
            }
        }
        dateMovedField.editTextView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Errors are shown only once ten characters are present. Shorter input is checked
                // silently through checkAllFieldsReady, so Continue stays disabled without an
                // error appearing mid-typing.
                if (binding.etDateMoved.text!!.length == 10) {
                    validateDateMoved(binding.etDateMoved, true)
                }
                checkAllFieldsReady()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        dateMovedField.setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
            override fun onValidate(): Boolean {
                // A failed check disables Continue directly rather than leaving the decision to
                // checkAllFieldsReady.
                return if (!validateDateMoved(binding.etDateMoved, true)) {
                    binding.btnContinue.isEnabled = false
                    false;
                } else {
                    checkAllFieldsReady()
                    true
                }
            }
        })

        lookupsViewModel.addressLookupResult.observe(viewLifecycleOwner, { addressLookupDetails ->
            when (addressLookupDetails.status) {
                Resource.Status.LOADING -> {
                    showTopProgress(binding, true)
                }
                Resource.Status.SUCCESS -> {
                    showTopProgress(binding, false)

                    var address: SMAddress? = null
                    // The address stays null when either the outer data or its inner data is
                    // missing, which keeps Continue disabled.
                    if (addressLookupDetails.data != null && addressLookupDetails.data?.data != null) {
                        address = addressLookupDetails.data?.data?.postalAddress
                    }
                    mSelectedAddress = address
                    checkAllFieldsReady()

                    val formattedString = addressLookupDetails.data!!.toFormattedString()
                    addressLookupDetails.data!!.toInLineString()

                    // An empty formatted address hides both the address box and the date field,
                    // even though the lookup succeeded.
                    if (formattedString.isNotEmpty()) {
                        showSelectedAddressNMoveDate(true)
                        binding.tvAddressSelected.text = formattedString
                    } else {
                        showSelectedAddressNMoveDate(false)
                    }
                }
                Resource.Status.ERROR -> {
                    showTopProgress(binding, false)
                }
                else -> {}
            }
        })
        lookupsViewModel.eirCodeResult.observe(viewLifecycleOwner, { eirCodeResponse ->
            when (eirCodeResponse.status) {
                Resource.Status.SUCCESS -> {
                    // Writing the eircode into the field shows what the search sheet chose.
                    binding.etEircode.setText(eirCodeResponse.data)
                }
                else -> {}
            }
        })

        binding.btnContinue.setOnClickListener {
            submitAnalytics(true)
            val liveInireland = binding.vLivingInIreland.answer
            if (liveInireland) {
                // The submission happens only when requireApplicationModel returns true. The !! on
                // both values relies on validateAllFields having required them before Continue was
                // enabled for a "yes" answer.
                if (requireApplicationModel()) {
                    // The observer is attached before setResidingAddress so that the LOADING,
                    // ERROR and SUCCESS updates from this submission are all seen.
                    observeApplicantLiveData()
                    applicationViewModel.setResidingAddress(mSelectedAddress!!, mMovedDate!!)
                }
            } else {
                val action = ApplicationAddressDetailsFragmentDirections.actionApplicationAddressDetailsFragmentToApplicationNotIEResidentFragment()
                findNavController().navigate(action)
            }
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding reference lets the destroyed view hierarchy be released while the
        // fragment instance lives on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Putting the saved date into the field fires the TextWatcher, which validates and updates
        // Continue once the text is ten characters long.
        setDateMoved()
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.CA_ADDRESS_DETAILS,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Accessed only for the getter's side effects
        applicationViewModel
    }

    private fun observeApplicantLiveData() {
        // Removing earlier observers stops repeated Continue taps from stacking observers that
        // would each navigate. The reset comes before observing again because LiveData delivers
        // its latest value to a newly active observer.
        applicationViewModel.mainApplicantResult.removeObservers(viewLifecycleOwner)
        applicationViewModel.resetMainApplicantResult()
        applicationViewModel.mainApplicantResult.observe(
            viewLifecycleOwner,
            Observer {
                when (it.status) {
                    Resource.Status.LOADING -> {
                        showProgress(binding, true)
                    }
                    Resource.Status.ERROR -> {
                        showProgress(binding, false)
                        showErrorDialog()
                    }
                    Resource.Status.SUCCESS -> {
                        showProgress(binding, false)

                        val action =
                            ApplicationAddressDetailsFragmentDirections.actionApplicationAddressDetailsFragmentToApplicationDocumentsAcceptedFragment()
                        findNavController().navigate(action)
                    }
                    else -> {}
                }
            })
    }

    private fun setDateMoved() {
        val helper = ApplicationDraft

        // Only a date that a successful validateDateMoved stored earlier is restored; otherwise
        // the field keeps its current text.
        if (helper.current!!.residingSince != null) {
            val dateFormatter = DateTimeFormat.forPattern(helper.dateFormat)
            binding.etDateMoved.editTextView.setText(
                helper.current!!.residingSince!!.toString(dateFormatter)
            )
        }
    }

    private fun showEirCodeSearchField(show: Boolean) {
        binding.etEircode.visibility = (if (show) View.VISIBLE else View.GONE)
        binding.tvEircodeFooter.visibility = (if (show) View.VISIBLE else View.GONE)
    }

    private fun showSelectedAddressNMoveDate(show: Boolean) {
        binding.llAddressContainer.visibility = (if (show) View.VISIBLE else View.GONE)
        binding.etDateMoved.visibility = (if (show) View.VISIBLE else View.GONE)
    }

    /**
     * Returns true for a "no" answer. For "yes" it needs a silently valid date and a selected
     * address, and the date check updates mMovedDate and the draft as a side effect.
     */
    private fun validateAllFields(): Boolean {
        if (!binding.vLivingInIreland.answer) {
            return true
        } else {
            return if (!validateDateMoved(binding.etDateMoved) || mSelectedAddress == null) {
                false
            } else {
                true
            }
        }
    }

    /**
     * Records one analytics event for this step. On Continue, the address and address-since fields
     * are both logged as "true"; on back they show whether an address is selected and whether the
     * date currently validates.
     */
    private fun submitAnalytics(isNextSelected: Boolean) {
        analyticParams.put(AnalyticsTracker.ParamKey.CA_RESIDENT_OF_IRELAND_FIELD,
            if (binding.vLivingInIreland.answer != null)
                (if (binding.vLivingInIreland.answer) "yes" else "no") else "no")
        analyticParams.put(AnalyticsTracker.ParamKey.CA_ADDRESS_FIELD,
            if (isNextSelected) isNextSelected.toString() else if (mSelectedAddress != null) "true" else "false")
        analyticParams.put(AnalyticsTracker.ParamKey.CA_ADDRESS_SINCE_FIELD,
            if (isNextSelected) isNextSelected.toString() else validateDateMoved(binding.etDateMoved).toString())
        analyticParams.put(AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER, "false")
        // The AML compliance parameter reuses the draft's isReviewed flag and throws if there is
        // no current draft.
        analyticParams.put(AnalyticsTracker.ParamKey.CA_AML_COMPLIANT, ApplicationDraft.current!!.isReviewed.toString())
        logAnalytics()
    }
}
