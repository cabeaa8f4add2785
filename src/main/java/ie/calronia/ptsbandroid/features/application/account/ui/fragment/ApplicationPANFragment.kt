package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import ie.calronia.api.errors.FinHttpException

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.FragmentApplicationPanBinding
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationViewModel
import ie.calronia.ptsbandroid.account.viewmodel.LoginViewModel

import com.nearform.ptsb.R

class ApplicationPANFragment : ApplicationBaseFragment() {

    enum class PANStage { CREATE, CONFIRM }

    // Delay used before digit is masked
    internal val PAN_FOCUS_DELAY: Long = 500

    private var _binding: FragmentApplicationPanBinding? = null
    private val args: ApplicationPANFragmentArgs by navArgs()

    private var isPanMismatched = false
    private lateinit var createDigits: AccountApplicationViewModel.PinDigits

    protected val loginViewModel: LoginViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory only runs if the activity has no LoginViewModel yet. Otherwise the
                // existing instance, shared with other fragments of the activity, is returned.
                val repository = AccountApplicationRepository(requireContext())
                return LoginViewModel(repository) as T
            }
        }
    }

    /**
     * Throws between onDestroyView and the next onCreateView, when _binding is null.
     */
    internal val binding get() = requireNotNull(_binding)
    private fun getPanStage(): PANStage = args.panStage
    /**
     * matches() must consume the whole string, so only one character from 0 to 9 passes. Empty
     * text or two characters fail.
     */
    internal fun isDigitValid(text: String): Boolean = text.matches(Regex("\\d"))
    private fun isPanReset(): Boolean = args.isPanReset

    private val digitChangeHandler = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        override fun afterTextChanged(s: Editable?) {
            activity?.let {
                val view = it.window.currentFocus
                // Validation runs before focus moves, so btnContinue.isEnabled below already
                // reflects the digit just typed.
                validatePAN()

                // Only a single valid digit masks the field and advances focus. Deleting a digit
                // leaves focus where it is.
                if (isDigitValid(s.toString())) {
                    // Mask the entered digit after a short delay
                    object: CountDownTimer(PAN_FOCUS_DELAY, PAN_FOCUS_DELAY) {
                        override fun onTick(millisUntilFinished: Long) { }
                        override fun onFinish() {
                            // view is the field focused when the digit was typed. By the time this
                            // fires, focus has usually moved on, so that earlier field is the one
                            // masked.
                            (view as? EditText)?.let { setDigitMasking(it) }
                        }
                    }.start()

                    // Without a focused view there is no field to advance from, so focus and
                    // keyboard stay as they are.
                    if (view != null)
                    {
                        // After the last digit hide the keyboard and focus the Continue button,
                        // otherwise move on to the next field.
                        if (view == binding.etPANDigit6) {
                            view.clearFocus()
                            val imm: InputMethodManager =
                                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(binding.etPANDigit6.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                            // Continue only takes focus when the six digits passed validatePAN.
                            // Otherwise focus is just cleared.
                            if (binding.btnContinue.isEnabled)
                                binding.btnContinue.requestFocus()
                        }
                        else {
                            // The next field is chosen by layout position to the right, not by the
                            // order of etPANDigit1 to etPANDigit6.
                            val parent = view.focusSearch(View.FOCUS_RIGHT)
                            (parent as? TextView)?.requestFocus()
                        }
                    }
                }
                else {
                    (view as? EditText)?.transformationMethod = null
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Any field holding a single digit is masked whenever the screen pauses.
        setDigitsMasking()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the reset flag or the application check is re-applied each
        // time the screen returns.
        if (isPanReset())
        {
            // Mark that we are in the PAN reset flow
            if (!ApplicationDraft.hasCurrent()) ApplicationDraft.createNew()
        }
        else {
            // Check we have a valid application
            requireApplicationModel()
        }

        // Re-masks digits kept from before, because onCreateView may have cleared masking on a
        // fresh view.
        setDigitsMasking()

        // Send create or confirm PAN screen depending on which one we're showing
        if (getPanStage() == PANStage.CREATE) {
            // A screen view is logged on every resume, not only the first.
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_CREATE_PAN,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
        }
        else if (getPanStage() == PANStage.CONFIRM) {
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_CONFIRM_PAN,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for changes in the stored pin digits
        applicationViewModel.pinDigits.observe(viewLifecycleOwner) {
            // If we have no pin digits then clear the digit fields
            if (getPanStage() == PANStage.CREATE && it == null) {
                clearDigits()
                resetState()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding. Any binding access after this point throws.
        _binding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentApplicationPanBinding.inflate(inflater, container, false)
        binding.btnContinue.setOnClickListener { onClickContinue() }
        binding.tvChangePan.setOnClickListener { onClickChangePAN() }

        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back is logged with the "back" select value before leaving.
                submitAnalytics(false)
                findNavController().popBackStack()
            }
        }

        // Tied to the view's lifecycle, so the back handler is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // Set title, subtitle and use 'continue' button label depending on PAN Stage (create or confirm)
        if (getPanStage() == PANStage.CREATE) {
            binding.tvChangePan.visibility = View.GONE
        }
        if (getPanStage() == PANStage.CONFIRM) {
            binding.tvHeader.setText(R.string.account_application_confirm_pan_header)
            binding.tvInputHeader.setText(R.string.account_application_confirm_pan_input_header)
            binding.tvSubheader.setText(R.string.account_application_confirm_pan_subheader)
            binding.btnContinue.setText(R.string.account_application_confirm_pan_button)

            // Hide PAN validity helper checks on confirmation
            binding.containerChecks.visibility = View.GONE
        }

        // Set initial focus to the first digit field
        binding.etPANDigit1.requestFocus()

        // Add text watchers to all digit fields
        binding.etPANDigit1.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit2.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit3.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit4.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit5.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit6.addTextChangedListener(digitChangeHandler)

        // Start unmasked when the screen is created fresh
        if (savedInstanceState == null) {
            // A restored instance keeps whatever masking onResume applies.
            clearMasking()
        }

        return binding.root
    }

    fun onClickContinue() {
        // Log analytics for create/confirm PAN based on the stage we were in
        submitAnalytics(true)

        // In the Create PAN stage we move on to confirm the PAN, in the Confirm PAN stage
        // the PAN is verified or the SMS confirmation is started
        if (getPanStage() == PANStage.CREATE) {
            // Save the digits from the Create PAN page to compare to the
            // ones entered in the Confirm PAN page
            applicationViewModel.setPinDigits(createDigits)
            // isPanReset is passed on so the confirm stage follows the same flow.
            findNavController().navigate(ApplicationPANFragmentDirections
                .actionApplicationCreatePANFragmentToApplicationConfirmPANFragment(isPanReset = isPanReset() ))
        }
        else if (getPanStage() == PANStage.CONFIRM) {
            // Disable the button immediately to ensure we only execute the following work on the first click
            binding.btnContinue.isEnabled = false
            binding.btnContinue.isFocusable = false
            binding.btnContinue.isClickable = false

            if (isPanReset())
            {
                // In the PAN reset flow the entered PAN is sent for verification
                val digit1 = binding.etPANDigit1.text.toString()
                val digit2 = binding.etPANDigit2.text.toString()
                val digit3 = binding.etPANDigit3.text.toString()
                val digit4 = binding.etPANDigit4.text.toString()
                val digit5 = binding.etPANDigit5.text.toString()
                val digit6 = binding.etPANDigit6.text.toString()

                // Stale state is cleared and the observer attached before the request starts, so a
                // previous result cannot show a dialog and the LOADING state is not missed.
                observeLoginLiveData()

                // The confirm digits are concatenated in field order, for example 1,3,5,2,4,6
                // gives "135246".
                loginViewModel.verifyPanDigits(applicationViewModel.loadPinDigits().toString(),
                    digit1 + digit2 + digit3 + digit4 + digit5 + digit6)
            }
            else {
                // Clear PAN digits from the Confirm PAN screen once they have been entered to
                // avoid seeing the PAN on return to the Confirm PAN screen
                clearDigits()

                // The SMS screen requests the code.
                findNavController().navigate(ApplicationPANFragmentDirections
                    .actionApplicationConfirmPANFragmentToApplicationSMSConfirmationFragment())   }
        }
    }

    // Goes back so the PAN can be changed using the Change PAN button
    fun onClickChangePAN() {
        // Log analytics for the change PAN selection
        submitAnalytics(false, true)

        // The fields are cleared and the stored digits dropped. The create-stage screen clears its
        // own fields when it observes no stored digits.
        clearDigits()
        applicationViewModel.clearPinDigits()

        findNavController().popBackStack()
    }

   private fun setDigitsMasking() {
        binding.apply {
            setDigitMasking(etPANDigit1)
            setDigitMasking(etPANDigit2)
            setDigitMasking(etPANDigit3)
            setDigitMasking(etPANDigit4)
            setDigitMasking(etPANDigit5)
            setDigitMasking(etPANDigit6)
        }
    }

   internal fun setDigitMasking(editText: EditText) {
        val content = editText.editableText.toString()
        if (isDigitValid(content)) {
            if (editText.transformationMethod !is PasswordTransformationMethod) {
                // Detach the text listener while the transformation is changed
                editText.removeTextChangedListener(digitChangeHandler)
                editText.transformationMethod = PasswordTransformationMethod()
                editText.addTextChangedListener(digitChangeHandler)
            }
        } else {
            // Content that isn't a single digit is shown unmasked
            editText.transformationMethod = null
        }
    }

    private fun clearDigits() {
        binding.apply {
            etPANDigit1.text.clear()
            etPANDigit2.text.clear()
            etPANDigit3.text.clear()
            etPANDigit4.text.clear()
            etPANDigit5.text.clear()
            etPANDigit6.text.clear()
        }
    }

    private fun clearMasking() {
        binding.apply {
            etPANDigit1.transformationMethod = null
            etPANDigit2.transformationMethod = null
            etPANDigit3.transformationMethod = null
            etPANDigit4.transformationMethod = null
            etPANDigit5.transformationMethod = null
            etPANDigit6.transformationMethod = null
        }
    }

    /**
     * tvError visibility and isPanMismatched are left unchanged.
     */
    private fun resetState() {
        // Reset the PAN validity checks and disable the continue button
        binding.apply {
            imgCheck1.setImageResource(R.drawable.ic_bullet_orange)
            imgCheck2.setImageResource(R.drawable.ic_bullet_orange)
            imgCheck3.setImageResource(R.drawable.ic_bullet_orange)

            tvCheck1.setTextColor(colorText)
            tvCheck2.setTextColor(colorText)
            tvCheck3.setTextColor(colorText)

            btnContinue.isEnabled = false
        }
    }

    /**
     * Updates the check icons, the error text and the Continue button as a side effect. The result
     * is true only when every check for the current stage passes.
     */
    fun validatePAN(): Boolean {
        val digit1 = binding.etPANDigit1.text.toString()
        val digit2 = binding.etPANDigit2.text.toString()
        val digit3 = binding.etPANDigit3.text.toString()
        val digit4 = binding.etPANDigit4.text.toString()
        val digit5 = binding.etPANDigit5.text.toString()
        val digit6 = binding.etPANDigit6.text.toString()

        var isValid = true

        // Without all six digits the validity state is reset
        if (TextUtils.isEmpty(digit1) || TextUtils.isEmpty(digit2) || TextUtils.isEmpty(digit3) || TextUtils.isEmpty(digit4) || TextUtils.isEmpty(digit5) || TextUtils.isEmpty(digit6)) {
            // With a field empty, isPanMismatched keeps its previous value.
            resetState()
            return false
        }

        // Valid PANs need 6 digits, not all in ascending or descending order and not all of the same value
        if (getPanStage() == PANStage.CREATE) {
            // Store digits on Create PAN so we can compare later
            createDigits = AccountApplicationViewModel.PinDigits(
                digit1.toInt(),
                digit2.toInt(),
                digit3.toInt(),
                digit4.toInt(),
                digit5.toInt(),
                digit6.toInt()
            )

            // Check 1: 6 digits have been entered
            binding.apply {
                imgCheck1.setImageResource(R.drawable.ic_check_circle_green_small)
                tvCheck1.setTextColor(colorValid)
            }

            // Check 2: Not sequential digits (ascending and descending)
            if (createDigits.digit6 == createDigits.digit5 + 1 &&
                createDigits.digit5 == createDigits.digit4 + 1 &&
                createDigits.digit4 == createDigits.digit3 + 1 &&
                createDigits.digit3 == createDigits.digit2 + 1 &&
                createDigits.digit2 == createDigits.digit1 + 1
            ) {
                binding.apply {
                    imgCheck2.setImageResource(R.drawable.ic_alert_circle_red_small)
                    tvCheck2.setTextColor(colorError)
                }
                isValid = false
            } else if (createDigits.digit6 == createDigits.digit5 - 1 &&
                createDigits.digit5 == createDigits.digit4 - 1 &&
                createDigits.digit4 == createDigits.digit3 - 1 &&
                createDigits.digit3 == createDigits.digit2 - 1 &&
                createDigits.digit2 == createDigits.digit1 - 1
            ) {
                binding.apply {
                    imgCheck2.setImageResource(R.drawable.ic_alert_circle_red_small)
                    tvCheck2.setTextColor(colorError)
                }
                isValid = false
            } else {
                binding.apply {
                    imgCheck2.setImageResource(R.drawable.ic_check_circle_green_small)
                    tvCheck2.setTextColor(colorValid)
                }
            }

            // Check 3: Not all digits are identical
            if ((createDigits.digit1 == createDigits.digit2 &&
                        createDigits.digit2 == createDigits.digit3 &&
                        createDigits.digit3 == createDigits.digit4 &&
                        createDigits.digit4 == createDigits.digit5 &&
                        createDigits.digit5 == createDigits.digit6)
            ) {
                binding.apply {
                    imgCheck3.setImageResource(R.drawable.ic_alert_circle_red_small)
                    tvCheck3.setTextColor(colorError)
                }
                isValid = false
            } else {
                binding.apply {
                    imgCheck3.setImageResource(R.drawable.ic_check_circle_green_small)
                    tvCheck3.setTextColor(colorValid)
                }
            }
        } else if (getPanStage() == PANStage.CONFIRM) {
            // Compare the digits with the ones from the Create PAN screen
            val confirmDigits = AccountApplicationViewModel.PinDigits(
                digit1.toInt(),
                digit2.toInt(),
                digit3.toInt(),
                digit4.toInt(),
                digit5.toInt(),
                digit6.toInt()
            )

            // Set here and cleared below only when the digits match. After a confirm-stage check
            // it is therefore true exactly when the entry differs from the stored digits.
            isPanMismatched = true
            // The comparison is against the digits saved when the create stage pressed Continue.
            isValid = confirmDigits == applicationViewModel.loadPinDigits()

            // The text is always set here, but tvError is only visible when the comparison fails.
            binding.tvError.setText(R.string.account_application_confirm_pan_error_invalid)
        }

        binding.apply {
            tvInputHeader.setTextColor(if (isValid) colorText else colorError)
            tvError.visibility = if (isValid) View.GONE else View.VISIBLE
            // Continue is enabled only by a fully passing check and disabled by any failure.
            btnContinue.isEnabled = isValid

            if (isValid)
                // In the create stage this only ever clears the flag. It never sets it.
                isPanMismatched = false
        }

        return isValid
    }

    private fun observeLoginLiveData() {
        loginViewModel.clearState()
        loginViewModel.getLoginResult()
            .observe(
                viewLifecycleOwner) { resource ->
                when (resource.status) {
                    // Show the top progress bar while the request is running
                    Resource.Status.LOADING -> showTopProgress(binding, true)

                    Resource.Status.ERROR -> {
                        showTopProgress(binding, false)

                        // A 400 response with an error message shows that message
                        val fhe = resource.error as? FinHttpException
                        val error = fhe?.finStatus?.error

                        // Only a 400 response carrying an error body shows the server's message.
                        // Every other failure shows the generic failure dialog.
                        if (fhe != null && fhe.statusCode == 400 && error != null) {
                            showErrorDialog(error.errorDisplayMessage)
                        }
                        else {
                            showPANDialog(getString(R.string.account_application_pan_reset_alert_header_failure),
                                getString(
                                    R.string.account_application_pan_reset_alert_message_failure
                                ))
                        }
                    }

                    else -> {
                        showTopProgress(binding, false)
                        showPANDialog(getString(R.string.account_application_pan_reset_alert_header_success),
                            getString(
                                R.string.account_application_pan_reset_alert_message_success
                            ))
                    }
                }
            }
    }

    private fun showPANDialog(title: String, message: String) {
        // Present the result; OK goes on to the mobile login screen
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle(title)
        // Not cancellable, so OK is the only way out and it always leads to the mobile login
        // screen, whether the result was success or failure.
        dialog.setCancelable(false)
        dialog.setMessage(message)
        dialog.setPositiveButton(R.string.ok) { dialog, _ ->
            findNavController().navigate(ApplicationPANFragmentDirections.actionApplicationConfirmPANFragmentToApplicationLoginMobileFragment())
            dialog.dismiss()
        }

        dialog.create().show()
    }

    private fun submitAnalytics(continueClicked: Boolean, changePANClicked: Boolean = false) {
        // Log the selection and the PAN validity on either create or confirm PAN
        if (getPanStage() == PANStage.CREATE) {
            setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CREATE_PAN)
            analyticParams[AnalyticsTracker.ParamKey.CA_INVALID_PAN] =
                if (continueClicked) "false" else (!validatePAN()).toString()       // Only perform PAN validation if we will be analysing it
        }
        else {
            setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CONFIRM_PAN)
            analyticParams[AnalyticsTracker.ParamKey.CA_MISMATCH_PAN] =
                if (continueClicked) "false" else { validatePAN(); isPanMismatched.toString() }  // Only perform PAN validation if we will be analysing it
        }

        // Continue takes precedence over Change PAN, and anything else is logged as back.
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] =
            if (continueClicked) getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId)
            else if (changePANClicked) getString(AnalyticsTracker.ClickTarget.CA_SELECT_CHANGE_PAN.resId)
            else getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)

        logAnalytics()
    }
}
