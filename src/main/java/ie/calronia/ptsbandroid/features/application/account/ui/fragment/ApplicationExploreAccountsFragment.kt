/*
 * Shows account information as HTML loaded through an activity-scoped CMS view model and shown in
 * a WebView, then sends the user on when they tap apply. The CMS LiveData drives three view
 * states. Loading hides the WebView and button behind a spinner. Success loads the HTML and shows
 * everything once the page commits. Error shows an alert that cannot be cancelled and leads home.
 * On apply, a draft with locked fields first runs an eligibility check whose result picks the
 * next-steps or cannot-progress screen; any other draft goes straight to the what's-new screen.
 * The binding is cleared in onDestroyView, so late callbacks must check it first.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.databinding.ExploreAccountsBinding
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.Resource.Status as ResourceStatus
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.documents.lookup.CmsRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationCmsViewModel
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

class ApplicationExploreAccountsFragment : ApplicationBaseFragment() {
    private var _binding: ExploreAccountsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; of the callbacks here, only the
     * page-commit callback checks _binding before using it.
     */
    private val binding get() = _binding!!

    /**
     * Shared across the host activity, so the factory runs only when no instance exists yet; later
     * fragments reuse the same view model and its CmsRepository.
     */
    private val cmsViewModel: AccountApplicationCmsViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AccountApplicationCmsViewModel(CmsRepository()) as T
            }
        }
    }

    /**
     * The WebView stays visible but the spinner and apply button are hidden, so the user cannot go
     * on; the alert's OK button, which goes home, is the only way out.
     */
    private fun displayErrorAlert() {
        binding.apply {
            exploreAccountWebView.visibility = View.VISIBLE
            progressSpinner.visibility = View.GONE
            btnApplyNow.visibility = View.GONE
        }

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.account_application_cms_error_alert_title))
        builder.setMessage(getString(R.string.account_application_cms_error_alert_message))
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            PtsbBaseActivity.navigateToHomeScreen(requireActivity())
        }
        // Because the alert cannot be cancelled, neither back nor an outside tap can close it
        // without going home.
        builder.setCancelable(false)
        val alert = builder.create()
        alert.show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun displayWebView(html: String) {
        binding.apply {
            exploreAccountWebView.apply {
                settings.javaScriptEnabled = true
                // The base URL is used to resolve relative asset paths inside the HTML; the null
                // last argument means no history URL is set.
                loadDataWithBaseURL(
                    "https://www.bank.example/globalassets",
                    html,
                    "text/html; charset=utf-8",
                    "UTF-8",
                    null
                )
                webViewClient = object : WebViewClient() {
                    // Returning true means link taps inside the content load nothing, either in
                    // the WebView or anywhere else.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        return true
                    }

                    // Runs when the new content is about to be drawn, so the spinner stays up
                    // until there is something to see.
                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        super.onPageCommitVisible(view, url)

                        //Make the views visible after webview loaded guard against the fragment getting destroyed
                        if(_binding == null) {
                            return
                        }

                        binding.exploreAccountWebView.visibility = View.VISIBLE
                        binding.progressSpinner.visibility = View.GONE
                        // This is the only place the apply button is shown, so it cannot be tapped
                        // before the content appears.
                        binding.btnApplyNow.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun getECEligibility() {
        // Removing old observers and resetting the result before observing stops a stale result
        // from an earlier tap from being delivered again at once and navigating. It also stops
        // observers from piling up when the user taps more than once.
        applicationViewModel.customerEligibilityResult.removeObservers(viewLifecycleOwner)
        applicationViewModel.resetCustomerEligibilityResult()
        applicationViewModel.customerEligibilityResult
            .observe(viewLifecycleOwner, Observer {
                when (it.status) {
                    ResourceStatus.SUCCESS -> {
                        // The step is marked complete on any successful response, before the
                        // eligibility value is checked.
                        applicationViewModel.getStepTracker().markStepComplete()
                        val eligibleString = it.data!!.data.productEligibilityStatus
                        // The check ignores case, so "TRUE" or "True" goes to next steps; "false",
                        // an empty string or any other value goes to the cannot-progress screen.
                        if (eligibleString.equals("true", true)) {
                            val direction = ApplicationExploreAccountsFragmentDirections.actionApplicationExploreAccountsFragmentToApplicationNextStepsFragment()
                            findNavController().navigate(direction)
                        } else {
                            val direction = ApplicationExploreAccountsFragmentDirections.actionApplicationExploreAccountsFragmentToApplicationEcCannotProgressAmlFragment()
                            findNavController().navigate(direction)
                        }
                    }
                    ResourceStatus.ERROR -> {
                        showProgress(binding, false)
                        showErrorDialog(it.message)
                    }
                    ResourceStatus.LOADING -> {
                        showProgress(binding, true)
                    }
                    ResourceStatus.COMPLETE -> {
                        showProgress(binding, false)
                    }
                }
            })
        // The request starts only after the observer is attached, so the observer receives the
        // loading, success and error states.
        applicationViewModel.getCustomerEligibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ExploreAccountsBinding.inflate(inflater, container, false)
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ACCOUNT_INFO)

        // Stores "true" or "false" from the draft's lock flag; throws if there is no current
        // draft.
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] = ApplicationDraft.current!!.isFieldsLocked.toString()

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed; it
        // logs the back selection and then pops the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
                    findNavController().popBackStack()
                }
            })

        // COMPLETE leaves the views as they are.
        cmsViewModel.exploreDetailsLiveData.observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    displayWebView(resource.data!!)
                }
                ResourceStatus.ERROR -> {
                    displayErrorAlert()
                }
                ResourceStatus.LOADING -> {
                    binding.apply {
                        exploreAccountWebView.visibility = View.GONE
                        progressSpinner.visibility = View.VISIBLE
                        btnApplyNow.visibility = View.GONE
                    }
                }
                else -> {}
            }
        })

        // Each new view starts a fetch after its observer is attached; because the LiveData lives
        // at activity scope, any earlier value is also delivered again when observing begins.
        cmsViewModel.fetchExploreAccountDetailsHtml()

        binding.btnApplyNow.setOnClickListener {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_APPLY_NOW)
            // Locked fields go through the eligibility check; unlocked fields go straight to the
            // what's-new screen.
            if (ApplicationDraft.current!!.isFieldsLocked) {
                getECEligibility()
            } else {
                // If the current destination has no such action, for example after a quick double
                // tap, the navigation exception is printed instead of crashing the app.
                try {
                    val direction = ApplicationExploreAccountsFragmentDirections.actionApplicationExploreAccountsFragmentToApplicationWhatsNewFragment()
                    findNavController().navigate(direction)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen view every time the fragment resumes, including on return from later
        // screens.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), AnalyticsTracker.ScreenName.CA_ACCOUNT_INFO, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so it is not kept past the view's lifecycle; this is why
        // callbacks that run later check _binding.
        _binding = null
    }
}
