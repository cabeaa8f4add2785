/*
 * Collects a six-digit PAN through six one-character fields, masks each digit after a short delay
 * and moves focus to the next field. The Continue button is enabled only while all six fields are
 * filled. Continue joins the digits into the shared login view model and logs in, and the
 * forgotten-PAN link asks for a PAN reset through the same view model. Both flows watch the same
 * resource state: LOADING shows progress, ERROR codes lead to dialogs or a can't-progress screen,
 * and any other status moves on to SMS confirmation. The binding exists only between onCreateView
 * and onDestroyView.
 */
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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import ie.calronia.api.errors.FinHttpException
import ie.calronia.ptsbandroid.account.viewmodel.LoginViewModel
import ie.calronia.ptsbandroid.databinding.FragmentApplicationLoginPanBinding
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

@Suppress("MagicNumber")
class ApplicationLoginPANFragment : ApplicationBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * a NullPointerException.
     */
    private var _binding: FragmentApplicationLoginPanBinding? = null
    private val binding get() = _binding!!

    /**
     * Used as both the total time and the tick interval of the masking timer, so onFinish fires
     * once after 500 ms and onTick adds nothing.
     */
    internal val PAN_FOCUS_DELAY = 500L

    /**
     * Scoped to the activity, so other fragments in the same activity share this instance; the
     * factory runs only when the activity has no LoginViewModel yet and builds one over an
     * AccountApplicationRepository.
     */
    protected val loginViewModel: LoginViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val context = requireContext()
                val repository = AccountApplicationRepository(context)
                return LoginViewModel(repository) as T
            }
        }
    }

    /**
     * One watcher serves all six fields, so it finds the edited field through the window's current
     * focus rather than through the Editable it is given.
     */
    private val digitChangeHandler =
        object : android.text.TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (activity != null) {
                    // Read before validation so the else branch can unmask and disable based on
                    // the field being edited.
                    var focusedView = requireNotNull(activity).window.currentFocus

                    // The whole text must be exactly one digit: "7" passes, while "" after a
                    // deletion goes to the else branch.
                    if (editable != null && isDigitValid(editable.toString())) {
                        validatePAN()

                        // Read again after validatePAN; the timer and the focus step below both
                        // act on this field.
                        focusedView = requireNotNull(activity).window.currentFocus

                        object :
                            CountDownTimer(
                                PAN_FOCUS_DELAY,
                                PAN_FOCUS_DELAY
                            ) {

                            override fun onFinish() {
                                // Masks the field that had focus when the digit was accepted, not
                                // the one focused 500 ms later, because focus moves on right after
                                // the timer starts.
                                setDigitMasking(focusedView as EditText)
                            }

                            override fun onTick(millisUntilFinished: Long) {}
                        }.start()

                        // Advancing focus: the last field drops focus and hides the keyboard, and
                        // focus goes to Continue if it is enabled; any other field hands focus to
                        // the view found to its right.
                        focusedView?.let {
                            if (it == binding.etPANDigit6) {
                                it.clearFocus()
                                val imm =
                                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(
                                    binding.etPANDigit6.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS
                                )

                                if (binding.btnContinue.isEnabled) {
                                    binding.btnContinue.requestFocus()
                                }
                            } else {
                                val nextView = it.focusSearch(View.FOCUS_RIGHT)

                                if (nextView is TextView) {
                                    nextView.requestFocus()
                                }
                            }
                        }
                    } else {
                        // An empty field shows plain text again and disables Continue, since the
                        // PAN is no longer complete.
                        if (focusedView is EditText) {
                            focusedView.transformationMethod = null
                            binding.btnContinue.isEnabled = false
                        }
                    }
                }
            }
        }

    internal fun isDigitValid(s: String) = s.matches(Regex("\\d"))

    /**
     * Removing earlier observers first keeps the login observer from also reacting to this reset
     * request's result; the view model state is reset before the new observer subscribes.
     */
    private fun sendPANResetCode() {
        loginViewModel.resourceState.removeObservers(viewLifecycleOwner)
        loginViewModel.resetState()
        loginViewModel.resourceState.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showTopProgress(binding, true)
                }

                Resource.Status.ERROR -> {
                    showTopProgress(binding, false)

                    // Errors that are not FinHttpException get the generic dialog; unlike login,
                    // this path does not check for HTTP 400.
                    val exception = it.error as? FinHttpException

                    if (exception == null) {
                        showErrorDialog()
                    } else {
                        // Error codes returned by the server for the application
                        when {
                            // Checks run in order and the first matching code wins: 102327, 21015
                            // and 32012 show a dialog that returns home, 110882 opens the
                            // can't-progress screen with the server's message, and anything else
                            // gets the generic dialog.
                            exception.finStatus.containsError("102327") ->
                                showResumeError(
                                    "102327",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("21015") ->
                                showResumeError(
                                    "21015",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("32012") ->
                                showResumeError(
                                    "32012",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("110882") ->
                                findNavController().navigate(
                                    ApplicationLoginPANFragmentDirections.actionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(
                                        exception.finStatus.error!!.errorDisplayMessage!!
                                    )
                                )
                            else -> showErrorDialog()
                        }
                    }
                }

                else -> {
                    // Any status other than LOADING or ERROR counts as success and opens SMS
                    // confirmation in the reset-PAN OTP mode.
                    showTopProgress(binding, false)

                    findNavController().navigate(
                        ApplicationLoginPANFragmentDirections.actionApplicationLoginPANFragmentToApplicationSMSConfirmationFragment(
                            ApplicationSMSConfirmationFragment.Behaviour.RESUME_RESET_PAN_OTP
                        )
                    )
                }
            }
        }

        // Fired after the observer is attached so that its LOADING and result states are observed.
        loginViewModel.requestPanReset()
    }

    /**
     * Marks the PAN label and shows the message while leaving the entered digits in place.
     */
    private fun showPANError(message: String) {
        binding.tvPANLabel.setTextColor(colorError)
        binding.tvError.visibility = View.VISIBLE
        binding.tvError.text = message
    }

    private fun showPANSendDialog() {
        // Not cancelable, so the user must choose either Cancel or Send; Send starts the reset
        // request before closing the dialog.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.account_application_pan_error_header_forgotten_pan)
            .setCancelable(false)
            .setMessage(R.string.account_application_pan_error_text_forgotten_pan)
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog!!.dismiss()
            }
            .setPositiveButton(R.string.account_application_pan_alert_send_button) { dialog, _ ->
                sendPANResetCode()
                dialog!!.dismiss()
            }
            .create()
            .show()
    }

    /**
     * The title is picked from the code, and an unknown code gives an empty title; OK always
     * leaves this flow for the home screen.
     */
    private fun showResumeError(errorCode: String, errorMessage: String?) {
        val alertTitle: String
        when (errorCode) {
            "102327" -> alertTitle =
                getString(R.string.account_application_pan_reset_unavailable_alert_title)
            "32012" -> alertTitle =
                getString(R.string.account_application_resume_unavailable_alert_title)
            "21015" -> alertTitle =
                getString(R.string.account_application_submitted_alert_title)
            else -> alertTitle = ""
        }

        // Built on the framework AlertDialog with the current activity, unlike the AppCompat
        // dialog used by showPANSendDialog.
        android.app.AlertDialog.Builder(activity)
            .setTitle(alertTitle)
            .setMessage(errorMessage ?: "")
            .setPositiveButton(
                R.string.ok
            ) { _, _ -> PtsbBaseActivity.navigateToHomeScreen(requireActivity()) }
            .setCancelable(false)
            .create()
            .show()
    }

    fun onClickForgottenPAN() {
        showPANSendDialog()
    }

    /**
     * Digits are joined in field order, e.g. fields 1 to 6 holding "4","0","2","9","1","8" give
     * "402918".
     */
    fun onClickLogin() {
        loginViewModel.setPan(
            binding.etPANDigit1.text.toString() +
                binding.etPANDigit2.text.toString() +
                binding.etPANDigit3.text.toString() +
                binding.etPANDigit4.text.toString() +
                binding.etPANDigit5.text.toString() +
                binding.etPANDigit6.text.toString()
        )

        // Same observer reset as in sendPANResetCode, so a reset observer left from earlier does
        // not also handle this login.
        loginViewModel.resourceState.removeObservers(viewLifecycleOwner)
        loginViewModel.resetState()

        loginViewModel.resourceState.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    showTopProgress(binding, true)
                }

                Resource.Status.ERROR -> {
                    showTopProgress(binding, false)

                    val exception = it.error as? FinHttpException

                    // Only HTTP 400 FinHttpException errors are mapped by server code; every other
                    // error shows the generic dialog.
                    if (exception != null && exception.statusCode == 400) {
                        when {
                            exception.finStatus.containsError("102327") ->
                                showResumeError(
                                    "102327",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("21015") ->
                                showResumeError(
                                    "21015",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("32012") ->
                                showResumeError(
                                    "32012",
                                    exception.finStatus.error!!.errorDisplayMessage
                                )

                            exception.finStatus.containsError("110882") ->
                                findNavController().navigate(
                                    ApplicationLoginPANFragmentDirections.actionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(
                                        exception.finStatus.error!!.errorDisplayMessage!!
                                    )
                                )

                            // 106803 offers the forgotten-PAN reset dialog, and 24032 shows the
                            // server's message inline under the fields.
                            exception.finStatus.containsError("106803") ->
                                showPANSendDialog()

                            exception.finStatus.containsError("24032") ->
                                showPANError(exception.finStatus.error!!.errorDisplayMessage!!)

                            // 24036 uses a local out-of-retries message instead of the server's
                            // display message.
                            exception.finStatus.containsError("24036") -> {
                                val cannotProgressMessage = getString(R.string.account_application_selfie_out_of_retries_message)

                                findNavController().navigate(
                                    ApplicationLoginPANFragmentDirections.actionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(
                                        cannotProgressMessage
                                    )
                                )
                            }

                            else -> showErrorDialog()
                        }
                    } else {
                        showErrorDialog()
                    }
                }
                else -> {
                    // A non-error result goes to SMS confirmation with its default arguments.
                    showTopProgress(binding, false)

                    findNavController().navigate(
                        ApplicationLoginPANFragmentDirections.actionApplicationLoginPANFragmentToApplicationSMSConfirmationFragment()
                    )
                }
            }
        }

        loginViewModel.login()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentApplicationLoginPanBinding.inflate(inflater, container, false)

        // Starts input in the first field, which the focus-advance logic in the watcher builds on.
        binding.etPANDigit1.requestFocus()

        // Each field gets the same watcher instance, which setDigitMasking later removes and adds
        // back by reference.
        binding.etPANDigit1.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit2.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit3.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit4.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit5.addTextChangedListener(digitChangeHandler)
        binding.etPANDigit6.addTextChangedListener(digitChangeHandler)

        binding.tvForgottenPAN.setOnClickListener { onClickForgottenPAN() }

        binding.btnContinue.setOnClickListener { onClickLogin() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep destroyed views alive while it
        // is on the back stack.
        _binding = null
    }

    /**
     * Masks a field holding one digit and unmasks it otherwise. The watcher is removed while the
     * transformation method is set, because setting it makes the TextView set its text again,
     * which would run the watcher and move focus once more. Fields that are already masked are
     * skipped.
     */
    fun setDigitMasking(digit: EditText) {
        if (isDigitValid(digit.editableText.toString())) {
            if (digit.transformationMethod !is PasswordTransformationMethod) {
                digit.removeTextChangedListener(digitChangeHandler)

                digit.transformationMethod = PasswordTransformationMethod()

                digit.addTextChangedListener(digitChangeHandler)
            }
        } else {
            digit.transformationMethod = null
        }
    }

    /**
     * Only checks that every field is non-empty, not that it holds a digit. It sets Continue's
     * enabled state to match, and the watcher here ignores the returned value.
     */
    fun validatePAN(): Boolean {
        val digit1 = binding.etPANDigit1.text.toString()
        val digit2 = binding.etPANDigit2.text.toString()
        val digit3 = binding.etPANDigit3.text.toString()
        val digit4 = binding.etPANDigit4.text.toString()
        val digit5 = binding.etPANDigit5.text.toString()
        val digit6 = binding.etPANDigit6.text.toString()

        val fieldsValid =
            !TextUtils.isEmpty(digit1) &&
                !TextUtils.isEmpty(digit2) &&
                !TextUtils.isEmpty(digit3) &&
                !TextUtils.isEmpty(digit4) &&
                !TextUtils.isEmpty(digit5) &&
                !TextUtils.isEmpty(digit6)

        binding.btnContinue.isEnabled = fieldsValid

        return fieldsValid
    }
}
