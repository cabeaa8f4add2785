/*
 * Runs the last step of an account application, where the user accepts the terms and submits. Two
 * checkboxes enable the submit button, and six text links open web pages or PDFs. Submitting
 * starts a chain of LiveData requests on the shared applicationViewModel: preLaunchCheckResult
 * first, then mainApplicantResult, then submitResult. Each stage's observer starts the next: an
 * available API leads to doSubmit, and a successful applicant update calls submitApplication.
 * submitObserver then navigates to a success, referred, error or AML screen, while analytics for
 * the step are logged on submit and on back, reading ApplicationDraft.current.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import ie.calronia.api.errors.FinHttpException
import ie.calronia.api.models.PreLaunchCheckerInfoDto
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse
import ie.calronia.api.models.responses.finacle.FinMainApplicantResponse
import ie.calronia.api.models.responses.finacle.FinSubmitResponse
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.ApplicationTermsBinding
import ie.calronia.ptsbandroid.helpers.TextViewUtils

class ApplicationTermsAndConditionsFragment : ApplicationBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not hold the view
     * hierarchy after its view is destroyed.
     */
    private var _binding: ApplicationTermsBinding? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Link targets handed to openPDF; the two ending in .pdf open through a chooser and the rest
     * open directly.
     */
    private val DEPOSITOR_INFO_URL = "https://www.bank.example/legal-information/our-policies-other-important-information/deposit-guarantee-scheme/"
    private val CURRENT_ACCOUNT_OPTIONS_URL = "https://www.bank.example/globalassets/pdf-documents/current-accounts/current-account-options.pdf"
    private val TERMS_N_CONDITIONS_URL = "https://www.bank.example/legal-information/terms-and-conditions/terms-and-conditions/"
    private val DATA_PROTECTION_URL = "https://www.bank.example/gdpr/data-protection-notices/"
    private val FEE_INFORMATION_URL = "https://www.bank.example/legal-information/fees-and-charges/"
    private val TERMS_OF_BUSINESS_URL = "https://www.bank.example/globalassets/pdf-documents/customer-and-open24-forms/terms-of-business.pdf"

    /**
     * Wraps a URL in a listener so it can be paired with link text for TextViewUtils.setLinks; the
     * clicked view is ignored.
     */
    private fun getClickListenerWithUrl(url: String): View.OnClickListener {
        return View.OnClickListener {
            openPDF(url)
        }
    }

    /**
     * An empty URL shows a short toast and opens nothing.
     */
    private fun openPDF(url: String) {
        if (url.isEmpty()) {
            Toast.makeText(activity, "TBD", Toast.LENGTH_SHORT).show()
            return
        }
        val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A URL ending in .pdf is wrapped in a chooser started with FLAG_ACTIVITY_NEW_TASK; any
        // other URL is sent as a plain ACTION_VIEW intent.
        if (url.endsWith(".pdf")) {
            val chooser = Intent.createChooser(urlIntent, "Open PDF")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } else {
            startActivity(urlIntent)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ApplicationTermsBinding.inflate(inflater, container, false)

        // The callback is enabled from the start and tied to viewLifecycleOwner, so it takes every
        // back press while the view exists and is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Runs before popBackStack because submitAnalytics reads binding, and it logs the
                // step as a back selection.
                submitAnalytics(false)
                findNavController().popBackStack()
            }
        })

        // Set listener for checkboxes
        binding.cbTermsNCondDepositorInformationCheck.setOnCheckedChangeListener { _, _ ->
            binding.btTermsNCondSubmit.isEnabled = binding.cbTermsNCondDepositorInformationCheck.isChecked && binding.cbTermsNCondAgreeCheck.isChecked
        }
        // Both listeners compute the same expression, so the button is enabled only while both
        // boxes are ticked; for example, ticking agree while depositor information is unticked
        // leaves it disabled.
        binding.cbTermsNCondAgreeCheck.setOnCheckedChangeListener { _, _ ->
            binding.btTermsNCondSubmit.isEnabled = binding.cbTermsNCondDepositorInformationCheck.isChecked && binding.cbTermsNCondAgreeCheck.isChecked
        }

        // Set listeners for all links
        TextViewUtils.setLinks(binding.tvDepositorInfo, binding.tvDepositorInfo.text.toString() to getClickListenerWithUrl(DEPOSITOR_INFO_URL))
        // Each view's whole current text is paired with its listener, so the full text acts as the
        // link rather than a part of it.
        TextViewUtils.setLinks(binding.tvAccOptions, binding.tvAccOptions.text.toString() to getClickListenerWithUrl(CURRENT_ACCOUNT_OPTIONS_URL))
        TextViewUtils.setLinks(binding.tvTermsNConditions, binding.tvTermsNConditions.text.toString() to getClickListenerWithUrl(TERMS_N_CONDITIONS_URL))
        TextViewUtils.setLinks(binding.tvDataProtection, binding.tvDataProtection.text.toString() to getClickListenerWithUrl(DATA_PROTECTION_URL))
        TextViewUtils.setLinks(binding.tvFeeInformation, binding.tvFeeInformation.text.toString() to getClickListenerWithUrl(FEE_INFORMATION_URL))
        TextViewUtils.setLinks(binding.tvTermsOfBusiness, binding.tvTermsOfBusiness.text.toString() to getClickListenerWithUrl(TERMS_OF_BUSINESS_URL))

        // Analytics are logged before the availability check, which starts the submission chain.
        binding.btTermsNCondSubmit.setOnClickListener {
            // submit application... next screen after success
            submitAnalytics(true)
            doCheckApiAvailable()
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, including a return from an opened link.
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            ScreenName.CA_TERMS_AND_CONDITIONS,
            ScreenClass.PRODUCT_APPLICATION
        )
    }

    /**
     * The button's enabled state is reported as CA_ACCEPT_TERMS, so it is true only when both
     * boxes are ticked, on submit or on back.
     */
    private fun submitAnalytics(submit: Boolean) {
        setAnalyticsStep(ClickTarget.CA_STEP_TERMS_AND_CONDITIONS)
        analyticParams[ParamKey.CA_ACCEPT_TERMS] = binding.btTermsNCondSubmit.isEnabled.toString()
        analyticParams[ParamKey.CA_SELECT] = if (submit) {
            getString(ClickTarget.CA_SELECT_SUBMIT.resId)
        } else {
            getString(ClickTarget.CA_SELECT_BACK.resId)
        }
        // send draft application customer and AML info
        analyticParams[ParamKey.CA_EXISTING_CUSTOMER] = ApplicationDraft.current!!.isFieldsLocked.toString()
        // Both reads use !!, so ApplicationDraft.current must be set whenever this screen is
        // submitted or left by back.
        analyticParams[ParamKey.CA_AML_COMPLIANT] = ApplicationDraft.current!!.isReviewed.toString()

        logAnalytics()
    }

    /**
     * Kept as a field so doSubmit can remove and re-add the same instance. On SUCCESS with
     * non-null data it calls submitApplication; SUCCESS with null data hides progress and submits
     * nothing.
     */
    private val applicantObserver: Observer<Resource<FinMainApplicantResponse>> = Observer<Resource<FinMainApplicantResponse>>{ result: Resource<FinMainApplicantResponse> ->
        when (result.status) {
            Resource.Status.SUCCESS -> {
                showProgress(binding, false)
                result.data?.run {
                    applicationViewModel.submitApplication()
                }
            }
            Resource.Status.ERROR -> {
                showProgress(binding, false)
                showErrorDialog(null, result.error)
            }
            Resource.Status.LOADING -> {
                showProgress(binding, true)
            }
            else -> {
                showProgress(binding, false)
            }
        }
    }

    /**
     * Earlier observers are removed so repeated taps do not stack handlers.
     * resetPreLaunchCheckResult runs before observing, because LiveData hands its current value to
     * a new observer straight away.
     */
    fun doCheckApiAvailable() {
        applicationViewModel.preLaunchCheckResult.removeObservers(viewLifecycleOwner)
        applicationViewModel.resetPreLaunchCheckResult()
        applicationViewModel.preLaunchCheckResult.observe(viewLifecycleOwner) { result: Resource<PreLaunchCheckerInfoResponse> ->
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    // Only data with isApiAvailable false stops here; null data makes the check
                    // evaluate null == true, which is false, so doSubmit runs.
                    if (result.data?.let { !it.isApiAvailable } == true) {
                        showApiUnavailableError(result.data!!.preLaunchCheckerInfoDto)
                        // Returns from the observer lambda only; the observer stays registered.
                        return@observe
                    }
                    doSubmit()
                }
                // A failed check submits nothing.
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    showErrorDialog(null, result.error)
                }
                Resource.Status.LOADING -> {
                    showProgress(binding, true)
                }
                else -> {}
            }
        }
        // Triggered only after the observer is attached.
        applicationViewModel.checkApiAvailable()
    }

    /**
     * The DTO's message and header become arguments of the cannot-progress screen.
     */
    fun showApiUnavailableError(info: PreLaunchCheckerInfoDto) {
        findNavController().navigate(
            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationCanNotProgressFragment(
                info.apiUnavailableMessage,
                info.apiUnavailableHeaderMessage
            )
        )
    }

    /**
     * Each observer is removed before being added, so it is registered once however often submit
     * is tapped. mainApplicantResult is reset first, and updateApplicant(true) starts the request
     * whose success applicantObserver turns into submitApplication.
     */
    fun doSubmit() {
        applicationViewModel.mainApplicantResult.removeObserver(applicantObserver)
        applicationViewModel.resetMainApplicantResult()

        applicationViewModel.mainApplicantResult.observe(viewLifecycleOwner, applicantObserver)
        applicationViewModel.submitResult.removeObserver(submitObserver)
        applicationViewModel.submitResult.observe(viewLifecycleOwner, submitObserver)
        applicationViewModel.updateApplicant(true)
    }

    // Observer for the final submit result
    private val submitObserver: Observer<Resource<FinSubmitResponse>> = Observer<Resource<FinSubmitResponse>>{ result: Resource<FinSubmitResponse> ->
        when (result.status) {
            // Only a FinHttpException carrying one of the listed codes gets a dedicated screen;
            // other codes and other exception types fall through to the unsuccessful screen.
            Resource.Status.ERROR -> {
                showProgress(binding, false)
                var handledError = false
                if (result.error is FinHttpException) {
                    // Becomes an empty string when finStatus has no error, so the error screen
                    // always receives a non-null message.
                    val error = (result.error as FinHttpException).finStatus.error?.errorDisplayMessage ?: ""

                    // Either of these two codes leads to the result error screen with the display
                    // message.
                    if ((result.error as FinHttpException).finStatus.containsError("100612")
                        || (result.error as FinHttpException).finStatus.containsError("111284")
                    ) {
                        handledError = true
                        findNavController().navigate(
                            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationResultErrorFragment(
                                error
                            )
                        )
                    } else if ((result.error as FinHttpException).finStatus.containsError("111285")) {
                        // DRAFT REVIEWED FALSE
                        ApplicationDraft.current!!.isReviewed = false
                        // Setting isReviewed before navigating means the next submitAnalytics
                        // reports it as CA_AML_COMPLIANT; the 111286 branch sets it true and goes
                        // to the same screen.
                        handledError = true
                        findNavController().navigate(
                            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationEcCannotProgressAmlFragment()
                        )
                    } else if ((result.error as FinHttpException).finStatus.containsError("111286")) {
                        // DRAFT REVIEWED TRUE
                        ApplicationDraft.current!!.isReviewed = true
                        handledError = true
                        findNavController().navigate(
                            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationEcCannotProgressAmlFragment()
                        )
                    }
                }
                // Reached for every error that no branch above handled.
                if (!handledError) {
                    // unhandled failure, show the unsuccessful result screen
                    findNavController().navigate(ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationResultUnsuccessfulFragment())
                }
            }
            Resource.Status.LOADING -> {
                // Shows progress with a processing-delay message and header while the submit is
                // pending.
                showProgress(binding, true, getString(R.string.account_application_document_processing_delay), R.string.account_application_submit_processing_header)
            }
            else -> {
                // Any status other than ERROR and LOADING is treated as a finished submit.
                showProgress(binding, false)
                val submitResponse = result.data
                if (submitResponse != null) {
                    // Referred when isOnHold is true, or when open24Number and IBANNumber are both
                    // null or blank. For example, an IBAN with a blank open24Number that is not on
                    // hold still counts as approved.
                    if (submitResponse?.isOnHold == true
                        || (submitResponse?.open24Number.isNullOrBlank()
                                && submitResponse?.IBANNumber.isNullOrBlank())
                    ) {
                        // ON HOLD aka referred
                        findNavController().navigate(
                            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationResultReferredFragment()
                        )
                    } else {
                        // account has been approved
                        applicationViewModel.setIbanNumber(submitResponse?.IBANNumber)
                        // Both values are stored on the shared view model before navigating to the
                        // success screen.
                        applicationViewModel.setOtp(submitResponse?.open24Number)
                        findNavController().navigate(
                            ApplicationTermsAndConditionsFragmentDirections.actionApplicationTermsAndConditionsFragmentToApplicationSuccessFragment()
                        )
                    }
                } else {
                    // Null data shows the default error dialog and keeps the user on this screen.
                    showErrorDialog()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super.onDestroyView so binding cannot reach the destroyed views.
        _binding = null
    }
}
