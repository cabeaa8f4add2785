/*
 * Drives the screen where a user types a one-time SMS code, for three cases picked by a navigation
 * argument: a new customer's application, resuming an application after login, and resetting a
 * PAN. A new customer is recognised by the shared login view model having no customerId. That path
 * requests, validates and resends codes through applicationViewModel, whose three result streams
 * are observed in observeLiveData, and then goes on to the identity step. The resume paths use the
 * activity-scoped loginViewModel, where validation and resend results both arrive on
 * otpResendResult, so the observer on it is swapped before each call. Server errors from every
 * path are mapped to inline errors, dialogs or navigation, and five flags gathered along the way
 * go out with each analytics event.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.api.errors.FinHttpException
import ie.calronia.api.models.general.finacle.FinApplicationStage
import ie.calronia.api.models.responses.finacle.FinRetailApplicationResponse
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.account.viewmodel.LoginViewModel
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod
import ie.calronia.ptsbandroid.base.utils.TextFormatter
import ie.calronia.ptsbandroid.databinding.ApplicationSmsConfirmationBinding
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

/**
 * OTP entry screen; which view model handles a code depends on loginViewModel.customerId, and
 * which follow-up screen is used depends on behaviour.
 */
class ApplicationSMSConfirmationFragment : ApplicationBaseFragment() {

    private var _binding: ApplicationSmsConfirmationBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws, which
     * is why clearValidationError checks _binding first.
     */
    private val binding: ApplicationSmsConfirmationBinding get() = _binding!!

    private val args : ApplicationSMSConfirmationFragmentArgs by navArgs()

    /**
     * Set to true on any text change that leaves fewer than six characters, and never set back to
     * false here; only read by submitAnalytics.
     */
    private var otpEntered: Boolean = false

    /**
     * This flag and the next three are set by the error and resend paths and stay true for the
     * fragment's life, so later analytics events still report them.
     */
    private var otpInvalid: Boolean = false

    private var otpResendClicked: Boolean = false

    private var otpMaxResendReached: Boolean = false

    private var otpExpired: Boolean = false

    /**
     * NEW_CUSTOMER_OTP goes through applicationViewModel; the two resume values go through
     * loginViewModel and lead to different screens once the code is accepted.
     */
    enum class Behaviour {
        NEW_CUSTOMER_OTP,
        RESUME_LOGIN_OTP,
        RESUME_RESET_PAN_OTP
    }

    internal val behaviour: Behaviour
        get() = args.behaviour

    /**
     * Scoped to the activity, so customerId, mobileRedacted and the OTP results are shared with
     * the other fragments in it; the factory only runs if the activity has no LoginViewModel yet.
     */
    protected val loginViewModel: LoginViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel(AccountApplicationRepository(requireContext())) as T
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null customerId is what marks the new-customer path here and in the continue handler,
        // independent of behaviour.
        if (loginViewModel.customerId == null) {
            // Ensure the current application model exists
            requireApplicationModel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ApplicationSmsConfirmationBinding.inflate(inflater, container, false)

        // Registered with this fragment's view as owner, so the callback is removed when the view
        // is destroyed. submitAnalytics with no flags records a back selection.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Back from a new-customer code asks before leaving the application; the resume
                // flows simply return to the previous screen.
                override fun handleOnBackPressed() {
                    submitAnalytics()
                    if (behaviour == Behaviour.NEW_CUSTOMER_OTP) {
                        showExitApplicationPrompt(true)
                    } else {
                        findNavController().popBackStack()
                    }
                }
            })

        // If the current application draft has a phone number, use its masked phone number
        val draft = ApplicationDraft.current
        // Falls back to the login model's redacted number when there is no draft or its phone
        // number is null or empty, as on the resume flows.
        val displayPhone = if (draft == null || draft.phoneNumber.isNullOrEmpty()) {
            loginViewModel.mobileRedacted
        } else {
            draft.maskedPhoneNumber
        }
        binding.textDescription.text =
            getString(R.string.account_application_sms_text, displayPhone)

        binding.editTextCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

            // Example: typing the sixth digit enables Continue and hides the keyboard; deleting
            // back to five disables it again. Each change, including the clear done by resendCode,
            // also removes any shown validation error.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length >= 6) {
                    binding.buttonContinue.isEnabled = true
                    val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(binding.editTextCode.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                } else {
                    binding.buttonContinue.isEnabled = false
                    otpEntered = true
                }
                clearValidationError()

            }
        })

        binding.buttonContinue.setOnClickListener {
            // Ignore clicks once navigation away from this screen has happened
            val dest = findNavController().currentDestination
            if (dest == null || dest.id != R.id.applicationSMSConfirmationFragment) {
                return@setOnClickListener
            }

            submitAnalytics(isContinue= true)

            // A customerId with NEW_CUSTOMER_OTP is not handled and reaches the throw below.
            if (loginViewModel.customerId != null) {
                when(behaviour) {
                    Behaviour.RESUME_RESET_PAN_OTP -> {
                        // Order matters: resendCode may have attached its snackbar observer to
                        // this same LiveData, so it is removed first. The reset comes before
                        // observeLoginLiveData because a LiveData observer receives the current
                        // value as soon as it is attached.
                        loginViewModel.otpResendResult.removeObservers(viewLifecycleOwner)
                        loginViewModel.resetOtpRequestResult()
                        observeLoginLiveData()
                        loginViewModel.validatePanResetOtp(binding.editTextCode.text.toString())
                    }
                    Behaviour.RESUME_LOGIN_OTP -> {
                        loginViewModel.otpResendResult.removeObservers(viewLifecycleOwner)
                        loginViewModel.resetOtpRequestResult()
                        observeLoginLiveData()
                        loginViewModel.validateLoginOtp(binding.editTextCode.text.toString())
                    }
                    else -> throw Error("Unexpected condition!")
                }
            } else {
                // New customer, validate OTP using applicationViewModel.
                applicationViewModel.validateOtp(binding.editTextCode.text.toString())
            }
        }

        binding.buttonResend.setOnClickListener {
            resendCode()
        }

        // The info text has a phone-number link; a tap logs a click-to-call event and passes that
        // number to the activity's callSupport.
        TextFormatter.setFormattedText(binding.textBottomInfo, SpannableStringBuilder(getString(R.string.account_application_sms_bottom_info_text)))
        binding.textBottomInfo.movementMethod = object : LinkClickMovementMethod() {
            override fun onLinkClick(number: String) {
                submitAnalytics(isClickToCall = true)
                ptsbActivity.callSupport(number)
            }
        }

        // Request the initial code ONLY on first entry to the screen (ie not when restoring from state)
        applicationViewModel.resetOtpRequestResult()
        // Runs on every view creation, including restores, because observers are tied to the view
        // lifecycle. Only the OTP request below is limited to first entry, and only for new
        // customers.
        observeLiveData()
        if (savedInstanceState == null) {
            if (loginViewModel.customerId == null) {
                // This is a new customer entering (for the first time) and requires a new one time password
                applicationViewModel.requestOtp()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the destroyed view isn't kept alive.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.CA_TFA,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        )
    }

    /**
     * Checks _binding because it can be called when no view exists, where using binding would
     * throw.
     */
    internal fun clearValidationError() {
        if (_binding != null) {
            binding.labelCode.setTextColor(colorText)
            binding.editTextCode.setBackgroundResource(R.drawable.shape_pan)
            binding.errorText.visibility = View.GONE
        }
    }

    /**
     * Only status 400 is looked at by message code; each matched code returns early, and any other
     * status or unmatched code reaches the generic dialog at the end. Example: a 400 with "105412"
     * sets otpExpired and shows the expired dialog, which offers a resend.
     */
    private fun handleValidationErrorResponse(exception : FinHttpException) {
        if (exception.statusCode == 400) { // Bad Request

            when (exception.finStatus?.error?.messageCode) {
                "107889" -> { // Invalid OTP Entered
                    otpInvalid = true
                    showValidationError(exception.finStatus.error.errorDisplayMessage)
                    return
                }
                "105412" -> { // OTP for given reference number has expired
                    otpExpired = true
                    showOTPErrorDialog(
                        R.string.account_application_sms_error_header_code_expired,
                        exception.finStatus.error.errorDisplayMessage
                    )
                    return
                }
                "110420" -> { // OTP max Resend Reached
                    otpMaxResendReached = true
                    showOTPErrorDialog(
                        R.string.account_application_sms_error_header_resend_limit,
                        exception.finStatus.error?.errorDisplayMessage,
                        false)
                    return
                }
                "77053" -> { // OTP Too many attempts
                    if (behaviour == Behaviour.RESUME_LOGIN_OTP || behaviour == Behaviour.RESUME_RESET_PAN_OTP) {
                        // The resume flows leave for the can-not-progress screen here. The message
                        // is forced non-null with !!, so a missing message throws instead of
                        // navigating.
                        findNavController().navigate(ApplicationSMSConfirmationFragmentDirections
                            .actionApplicationSMSConfirmationFragmentToApplicationCanNotProgressFragment(
                                exception.finStatus.error.errorDisplayMessage!!
                            )
                        )
                    } else {
                        showOTPErrorDialog(
                            R.string.account_application_sms_error_header_attempt_limit,
                            exception.finStatus.error.errorDisplayMessage
                        )
                    }
                    return
                }
                "21015" -> { // Application already submitted
                    showResumeError("21015", exception.finStatus.error.errorDisplayMessage)
                    return
                }
                "32012" -> { // Application cannot be resumed
                    showResumeError("32012", exception.finStatus.error.errorDisplayMessage)
                    return
                }
                "102327" -> { // Unable to reset PAN
                    showResumeError("102327", exception.finStatus.error.errorDisplayMessage)
                    return
                }
                "24036" -> { // Out of selfie retries
                    // Uses a local message string instead of the server's display message.
                    findNavController().navigate(ApplicationSMSConfirmationFragmentDirections
                        .actionApplicationSMSConfirmationFragmentToApplicationCanNotProgressFragment(
                            getString(R.string.account_application_selfie_out_of_retries_message)
                        ))
                    return
                }
            }
        }
        // Fallback for non-400 errors and unmatched codes, shown with the server's display message
        // when there is one.
        showErrorDialog(exception.finStatus.error?.errorDisplayMessage, exception)
    }

    /**
     * Only reached on RESUME_LOGIN_OTP after the code is accepted. The observer is attached before
     * checkHasApplication so the loading state is seen, and customerId must be set or the !!
     * throws.
     */
    private fun loadExistingApplication() {
        applicationViewModel.retailApplicationResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Resource.Status.LOADING -> {
                    // Requesting application
                    showProgress(binding, true)
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    showErrorDialog(null, it.error)
                }
                else -> {
                    // Success Case - Move to appropriate screen
                    showProgress(binding, false)
                    // Success is any status other than LOADING or ERROR; data is assumed present
                    // and !! throws if it is null.
                    navigateForExistingApplication(it.data!!)

                }
            }
        })

        applicationViewModel.checkHasApplication(loginViewModel.customerId!!)
    }

    /**
     * Maps the returned application stage to its next-steps screen. Any other stage, including
     * null, shows a warning toast, logs the value and goes to the home screen.
     */
    private fun navigateForExistingApplication(response: FinRetailApplicationResponse) {
        when (response.applicationStage) {
            FinApplicationStage.IDENTITY -> {
                findNavController().navigate(
                    ApplicationSMSConfirmationFragmentDirections
                        .actionApplicationSMSConfirmationFragmentToApplicationNextStepsIdentityFragment()
                )
                return
            }
            FinApplicationStage.ADDRESS -> {
                findNavController().navigate(
                    ApplicationSMSConfirmationFragmentDirections
                        .actionApplicationSMSConfirmationFragmentToApplicationNextStepsAddressFragment()
                )
                return
            }
            FinApplicationStage.ADDITIONAL -> {
                findNavController().navigate(
                    ApplicationSMSConfirmationFragmentDirections
                        .actionApplicationSMSConfirmationFragmentToApplicationNextStepsAdditionalFragment()
                )
                return
            }
            else -> { /* Fall through to error case below */
            }
        }

        Toast.makeText(
            context,
            "Warning! Unrecognized Current Application Stage!!",
            Toast.LENGTH_LONG
        ).show()
        Log.e(
            "Ptsb",
            String.format(
                "Warning! Unrecognized Current Application Stage: %s",
                response.applicationStage
            )
        )

        PtsbBaseActivity.navigateToHomeScreen(requireActivity())
    }

    private fun navigateToResumeLogin() {
        // Pops back to the create/resume screen, keeping it on the stack, then opens the mobile
        // login from there. If that screen is not on the back stack, nothing happens.
        if (findNavController().popBackStack(R.id.applicationCreateResumeFragment, false)) {
            findNavController().navigate(
                ApplicationCreateResumeFragmentDirections.
                actionApplicationCreateResumeFragmentToApplicationLoginMobileFragment()
            )
        }
    }

    /**
     * Clearing the field sends an empty text through the watcher, which disables Continue and sets
     * otpEntered. New customers resend through applicationViewModel, whose result is handled in
     * observeLiveData; the resume flows replace the observer on loginViewModel.otpResendResult
     * with a snackbar handler before asking for a new code.
     */
    private fun resendCode() {
        submitAnalytics(isResend = true)
        otpResendClicked = true
        clearValidationError()
        binding.editTextCode.text.clear()
        when (behaviour) {
            Behaviour.NEW_CUSTOMER_OTP -> applicationViewModel.resendOtp()
            Behaviour.RESUME_LOGIN_OTP -> {
                loginViewModel.otpResendResult.removeObservers(viewLifecycleOwner)
                loginViewModel.resetOtpRequestResult()

                // Replaces the observer that observeLoginLiveData may have attached, so a later
                // Continue click must attach it again; the click handler does that.
                loginViewModel.otpResendResult.observe(viewLifecycleOwner) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            showTopProgress(binding, true)
                        }

                        Resource.Status.ERROR -> {
                            showTopProgress(binding, false)
                            when (it.error) {
                                is FinHttpException -> handleValidationErrorResponse(it.error)
                                else -> showErrorDialog(null, it.error)
                            }
                        }

                        else -> {
                            showTopProgress(binding, false)
                            // The snackbar appears only when the result data is exactly true.
                            if (it.data == true) {
                                showSnackbar(
                                    binding.rootLayout,
                                    getString(
                                        R.string.account_application_sms_confirmation_resent,
                                        loginViewModel.mobileRedacted
                                    )
                                )
                            }
                        }
                    }
                }

                loginViewModel.resendLoginOtp()
            }
            Behaviour.RESUME_RESET_PAN_OTP -> {
                loginViewModel.otpResendResult.removeObservers(viewLifecycleOwner)
                loginViewModel.resetOtpRequestResult()

                // Same pattern as the login resend above, differing only in the final resend call.
                loginViewModel.otpResendResult.observe(viewLifecycleOwner) {
                    when (it.status) {
                        Resource.Status.LOADING -> {
                            showTopProgress(binding, true)
                        }

                        Resource.Status.ERROR -> {
                            showTopProgress(binding, false)
                            when (it.error) {
                                is FinHttpException -> handleValidationErrorResponse(it.error)
                                else -> showErrorDialog(null, it.error)
                            }
                        }

                        else -> {
                            showTopProgress(binding, false)
                            if (it.data == true) {
                                showSnackbar(
                                    binding.rootLayout,
                                    getString(
                                        R.string.account_application_sms_confirmation_resent,
                                        loginViewModel.mobileRedacted
                                    )
                                )
                            }
                        }
                    }
                }

                loginViewModel.resendPanOtp()
            }
        }
    }

    /**
     * Shown when requesting a code finds an existing application. It can't be dismissed outside
     * its buttons: cancel goes home, resume heads to the mobile login.
     */
    private fun showExistingAppDialog(errorDisplayMessage: String?) {
        logAnalyticsAlert(AnalyticsTracker.ClickTarget.CA_ALERT_EXISTING_APPLICATION)

        AlertDialog.Builder(activity)
            .setTitle(R.string.account_application_aleady_in_progress)
            .setCancelable(false)
            .setMessage(errorDisplayMessage)
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
                PtsbBaseActivity.navigateToHomeScreen(requireActivity())
            }.setPositiveButton(R.string.application_create_resume_resume_app) { dialogInterface, _ ->
                dialogInterface.dismiss()
                navigateToResumeLogin()
            }.create().show()
    }

    /**
     * Logs an alert event only for the resend-limit and attempt-limit titles. withResend adds a
     * resend button that calls resendCode; callers pass false when the resend limit is already
     * reached.
     */
    private fun showOTPErrorDialog(errorTitle: Int, errorDisplayMessage: String?, withResend: Boolean = true) {
        when (errorTitle) {
            R.string.account_application_sms_error_header_resend_limit ->
                logAnalyticsAlert(AnalyticsTracker.ClickTarget.CA_ALERT_SMS_RESEND_LIMIT_REACHED)
            R.string.account_application_sms_error_header_attempt_limit ->
                logAnalyticsAlert(AnalyticsTracker.ClickTarget.CA_ALERT_SMS_CODE_LIMIT_REACHED)
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(errorTitle)
            .setCancelable(false)
            .setMessage(errorDisplayMessage)
            .setNegativeButton(R.string.nav_left_back) { dialogInterface, _ ->

                dialogInterface.dismiss()

            }
        if (withResend) {
            dialog.setPositiveButton(R.string.account_application_sms_alert_resend_button) { dialogInterface, _ ->

                resendCode()

                dialogInterface.dismiss()

            }
        }
        dialog.create().show()
    }

    /**
     * Picks a title for the three resume error codes; any other code gets an empty title. OK
     * always leaves to the home screen.
     */
    private fun showResumeError(errorType: String, errorDisplayMessage: String?) {
        // Show a Fatal Error
        val title = when (errorType) {
            "21015" -> getString(R.string.account_application_submitted_alert_title)
            "32012" -> getString(R.string.account_application_resume_unavailable_alert_title)
            "102327" -> getString(R.string.account_application_pan_reset_unavailable_alert_title)
            else -> ""
        }

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(errorDisplayMessage ?: "")
            .setPositiveButton(R.string.ok) { _, _ -> PtsbBaseActivity.navigateToHomeScreen(requireActivity()) }
            .setCancelable(false)
            .create().show()
    }

    /**
     * Marks the field as failed and disables Continue. The next text change clears the error, and
     * Continue is enabled again only when six or more characters are present.
     */
    private fun showValidationError(errorMessage: String?) {
        binding.labelCode.setTextColor(colorError)
        binding.editTextCode.setBackgroundResource(R.drawable.shape_security_code_error)
        binding.errorText.text = errorMessage ?: "Code validation failed"
        binding.errorText.setTextColor(colorError)
        binding.errorText.visibility = View.VISIBLE
        binding.buttonContinue.isEnabled = false
    }

    /**
     * Writes all five flags as "true"/"false" strings, then one selection value where the first
     * true argument wins, in the order continue, resend, click-to-call. With no arguments the
     * selection is back, e.g. from the back-press handler.
     */
    private fun submitAnalytics(isContinue: Boolean = false, isResend : Boolean = false, isClickToCall : Boolean = false) {
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_TFA)
        analyticParams[AnalyticsTracker.ParamKey.CA_OTP] = otpEntered.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_OTP_INVALID] = otpInvalid.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_OTP_RESEND] = otpResendClicked.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_OTP_MAX_RESEND] = otpMaxResendReached.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_OTP_EXPIRED] = otpExpired.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] = when {
            isContinue -> getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId)
            isResend -> getString(AnalyticsTracker.ClickTarget.CA_SELECT_RESEND_TFA.resId)
            isClickToCall -> getString(AnalyticsTracker.ClickTarget.CA_SELECT_CLICK_TO_CALL.resId)
            else -> getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)
        }

        logAnalytics()
    }

    /**
     * Attaches observers for the new-customer request, validate and resend results. While a
     * request or validation is loading, Resend is disabled, and it is enabled again when either
     * finishes.
     */
    fun observeLiveData() {
        applicationViewModel.otpRequestResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showProgress(binding, true, R.string.account_application_requesting_sms_code)
                    binding.buttonResend.isEnabled = false
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    binding.buttonResend.isEnabled = true

                    if (it.error is FinHttpException) { // Gracefully handle some HTTP errors
                        // A 503 carrying "77073" means an application already exists. A 400
                        // carrying "110420" means the resend limit was hit, and that dialog leaves
                        // out its resend button.
                        if (it.error.statusCode == 503 && it.error.finStatus.containsError("77073")) {
                            // Existing Application
                            showExistingAppDialog(it.error.finStatus.error?.errorDisplayMessage)
                        } else if (it.error.statusCode == 400 && it.error.finStatus.containsError("110420")) {
                            // OTP max Resend Reached
                            otpMaxResendReached = true
                            showOTPErrorDialog(
                                R.string.account_application_sms_error_header_resend_limit,
                                it.error.finStatus.error?.errorDisplayMessage,
                                false
                            )
                        } else {
                            showErrorDialog()
                        }
                    } else {
                        showErrorDialog(null, it.error)
                    }
                }
                else -> {
                    showProgress(binding, false)
                    binding.buttonResend.isEnabled = true
                }
            }
        }

        applicationViewModel.otpValidateResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showProgress(binding, true)
                    binding.buttonResend.isEnabled = false
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    binding.buttonResend.isEnabled = true
                    when (it.error) {
                        is FinHttpException -> handleValidationErrorResponse(it.error)
                        else -> showErrorDialog(null, it.error)
                    }
                }
                else -> {
                    // Anything but false counts as accepted, so null data also navigates to the
                    // identity step; false shows the inline error and enables Resend again.
                    if (it.data != false) {
                        findNavController().navigate(
                            ApplicationSMSConfirmationFragmentDirections
                                .actionApplicationSMSConfirmationFragmentToApplicationNextStepsIdentityFragment()
                        )
                    } else {
                        showProgress(binding, false)
                        binding.buttonResend.isEnabled = true
                        showValidationError(null)
                    }
                }
            }
        }

        applicationViewModel.otpResendResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showProgress(binding, true)
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    when (it.error) {
                        is FinHttpException -> handleValidationErrorResponse(it.error)
                        else -> showErrorDialog(null, it.error)
                    }
                }
                else -> {
                    showProgress(binding, false)
                    if (it.data == true) {
                        // Needs ApplicationDraft.current to be set; the !! throws if it is null
                        // when a resend succeeds.
                        showSnackbar(
                            binding.rootLayout,
                            getString(
                                R.string.account_application_sms_confirmation_resent,
                                ApplicationDraft.current!!.maskedPhoneNumber
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Used for code validation on the resume flows. The click handler attaches it just before each
     * validate call, since resendCode swaps its own observer onto this same LiveData.
     */
    fun observeLoginLiveData() {
        loginViewModel.otpResendResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showProgress(binding, true)
                    binding.buttonResend.isEnabled = false
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    binding.buttonResend.isEnabled = true
                    when (it.error) {
                        is FinHttpException -> handleValidationErrorResponse(it.error)
                        else -> showErrorDialog(null, it.error)
                    }
                }
                else -> {
                    // As with new customers, null data counts as accepted. PAN reset goes on to
                    // create a new PAN with isPanReset set, and login goes on to look up the
                    // existing application.
                    if (it.data != false) {
                        when (behaviour) {
                            Behaviour.RESUME_RESET_PAN_OTP -> {
                                findNavController().navigate(ApplicationSMSConfirmationFragmentDirections
                                    .actionApplicationSMSConfirmationFragmentToApplicationCreatePANFragment(isPanReset = true)
                                )
                            }
                            Behaviour.RESUME_LOGIN_OTP -> {
                                loadExistingApplication()
                            }
                            else -> throw Error("Unexpected condition!")

                        }
                    } else {
                        showProgress(binding, false)
                        binding.buttonResend.isEnabled = true
                        showValidationError(null)
                    }
                }
            }
        }
    }

}
