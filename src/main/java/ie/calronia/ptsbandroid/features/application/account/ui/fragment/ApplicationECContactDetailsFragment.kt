/*
 * Collects and checks an email address for the shared ApplicationDraft, shows the draft's phone
 * number, and then moves forward or back. onCreateView sets up the email field, the back handling
 * and the continue button. onResume copies the draft into the views, and continue writes the email
 * back before navigating. validateEmail trims the field and turns the continue button on only for
 * a non-empty address that matches Patterns.EMAIL_ADDRESS. It records a failed match in
 * emailInvalid, which submitAnalytics reports. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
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
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod
import ie.calronia.ptsbandroid.base.view.field.FieldInputFormatter
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.databinding.FragmentEcContactDetailsBinding
import ie.calronia.ptsbandroid.helpers.TextViewUtils

class ApplicationECContactDetailsFragment : ApplicationBaseFragment() {

    /**
     * Read only through isEditMode, which falls back to false when the arguments cannot be built.
     */
    private val args: ApplicationContactDetailsFragmentArgs by navArgs()

    private var _binding: FragmentEcContactDetailsBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * Set to true when validateEmail sees a non-empty address that fails the pattern, and sent as
     * CA_EMAIL_INVALID.
     */
    private var emailInvalid = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEcContactDetailsBinding.inflate(inflater, container, false)

        // The callback is tied to viewLifecycleOwner, so it goes away with the view. Back logs a
        // back selection before navigating up.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object :
                OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    submitAnalytics(false)
                    findNavController().navigateUp()
                }
            }
        )

        binding.etEcContactEmail.setInputFormatter(
            FieldInputFormatter(
                binding.etEcContactEmail,
                getString(R.string.account_application_contact_details_error_email_length)
            )
        )
        binding.etEcContactEmail.editTextView.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
        // Validates and shows errors only for an Enter key event or the NEXT or DONE action. It
        // returns false in every case, so the keyboard's default handling still runs.
        binding.etEcContactEmail.editTextView.setOnEditorActionListener { view, i, keyEvent ->
            if ((
                    keyEvent == null ||
                        keyEvent.keyCode != KeyEvent.KEYCODE_ENTER
                    ) &&
                i != EditorInfo.IME_ACTION_NEXT &&
                i != EditorInfo.IME_ACTION_DONE
            ) return@setOnEditorActionListener false
            validateEmail(binding.etEcContactEmail, true)
            false
        }
        binding.etEcContactEmail.setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
            override fun onValidate(): Boolean {
                return validateEmail(binding.etEcContactEmail, true)
            }
        })

        binding.etEcContactEmail.requestFocus()

        val movementMethod = object : LinkClickMovementMethod() {
            override fun onLinkClick(urlClicked: String) {
                launchWebViewDirect(urlClicked)
            }
        }
        binding.tvEcContactText.movementMethod = movementMethod

        // Analytics runs first and the draft is updated next, so the email is saved before either
        // navigation. In edit mode the user returns to the previous screen instead of continuing
        // the flow.
        binding.buttonContinue.setOnClickListener {
            submitAnalytics(true)
            bindDataFromFields()
            if (isEditMode()) {
                findNavController().navigateUp()
            } else {
                val action =
                    ApplicationECContactDetailsFragmentDirections.actionApplicationEcContactDetailsFragmentToApplicationContactPermissionFragment()
                findNavController().navigate(action)
            }
        }

        return binding.root
    }

    /**
     * Runs on every resume, so the views are refreshed from the draft after returning from another
     * screen. The silent validation inside sets the button state.
     */
    override fun onResume() {
        super.onResume()
        bindDataToFields()
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.CA_CONTACT_DETAILS,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        )
    }

    /**
     * navArgs throws IllegalStateException when the fragment has no arguments bundle, so a missing
     * bundle counts as not editing.
     */
    private fun isEditMode(): Boolean = try {
        args.editMode
    } catch (e: IllegalStateException) {
        false
    }

    private fun bindDataToFields() {
        // Requires a draft to exist; the !! throws otherwise.
        val application = ApplicationDraft.current!!
        binding.etEcContactEmail.text = application.emailId

        // A null or blank phone number shows the no-phone subheader and a placeholder value.
        // Otherwise the normal subheader and the number are shown. In both branches, links in the
        // subheader pass their URL to callSupport.
        if (application.phoneNumber.isNullOrBlank()) {
            binding.tvEcContactDetailsSubheader.visibility = View.GONE
            binding.tvEcContactDetailsSubheaderNoPhone.visibility = View.VISIBLE
            TextViewUtils.linkify(binding.tvEcContactDetailsSubheaderNoPhone)
            TextViewUtils.applyTextStyle(binding.tvEcContactDetailsSubheaderNoPhone)
            binding.tvEcContactDetailsSubheaderNoPhone.movementMethod =
                object : LinkClickMovementMethod() {
                    override fun onLinkClick(urlClicked: String) {
                        ptsbActivity.callSupport(urlClicked)
                    }
                }

            binding.tvEcContactMobileValue.text =
                getString(R.string.account_application_ec_contact_details_no_phone_value)
        } else {
            binding.tvEcContactDetailsSubheader.visibility = View.VISIBLE
            binding.tvEcContactDetailsSubheaderNoPhone.visibility = View.GONE

            TextViewUtils.linkify(binding.tvEcContactDetailsSubheader)
            TextViewUtils.applyTextStyle(binding.tvEcContactDetailsSubheader)
            binding.tvEcContactDetailsSubheader.movementMethod =
                object : LinkClickMovementMethod() {
                    override fun onLinkClick(urlClicked: String) {
                        ptsbActivity.callSupport(urlClicked)
                    }
                }

            binding.tvEcContactMobileValue.text = ApplicationDraft.current!!.phoneNumber!!
        }

        // Called without showError, so an address that is already present only sets the button
        // state and never shows an error.
        validateEmail(binding.etEcContactEmail)
    }

    private fun bindDataFromFields() {
        val application = ApplicationDraft.current!!

        application.emailId = binding.etEcContactEmail.text
    }

    @Suppress("SameParameterValue")
    private fun validateEmail(emailView: PtsbFieldEditView, showError: Boolean = false): Boolean {
        val email = emailView.editText!!.trim().toString()
        emailView.editTextView.setText(emailView.editText!!.trim().toString())

        // An empty field only disables the button; no error is shown even when showError is true.
        return if (TextUtils.isEmpty(email)) {
            binding.buttonContinue.isEnabled = false

            false
        } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (showError) {
                emailView.setErrorState(R.string.account_application_contact_details_error_email)
            }
            binding.buttonContinue.isEnabled = false
            emailInvalid = true
            false
        } else {
            if (showError) {
                emailView.clearError()
            }
            binding.buttonContinue.isEnabled = true

            true
        }
    }

    private fun submitAnalytics(userSelectedContinue: Boolean) {
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CONTACT_DETAILS)
        // On continue this records "true" without checking. On back it records the current
        // validity, and that check also updates the button.
        analyticParams[AnalyticsTracker.ParamKey.CA_EMAIL_FIELD] = if (userSelectedContinue)
            true.toString()
        else
            validateEmail(binding.etEcContactEmail).toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_EMAIL_INVALID] = emailInvalid.toString()
        analyticParams[AnalyticsTracker.ParamKey.CA_SELECT] = if (userSelectedContinue)
            getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.resId)
        else
            getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.resId)
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] = true.toString()
        // Taken from the draft's isReviewed flag as text.
        analyticParams[AnalyticsTracker.ParamKey.CA_AML_COMPLIANT] =
            ApplicationDraft.current!!.isReviewed.toString()
        logAnalytics()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed views are not held; later binding access throws.
        _binding = null
    }
}
