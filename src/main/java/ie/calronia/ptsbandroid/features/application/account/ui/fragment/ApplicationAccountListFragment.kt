/*
 * Shows a list of accounts as HTML from an activity-scoped CMS view model in a WebView, and turns
 * taps on its links into in-app flows. onCreateView starts a new application draft, marks whether
 * the user counts as an existing customer, observes the CMS LiveData and then requests the HTML.
 * Taps on the current-account link lead either to an eligibility dialog or, for existing
 * customers, to a customer-details check and then a retail-application check. All other links ask
 * for confirmation before opening outside the app. The draft in ApplicationDraft.current is shared
 * state that several branches change before they navigate.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.observe
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import app.repo.dp.BaseDPRepository
import ie.calronia.api.service.APIService
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.ApplicationAccountListBinding
import ie.calronia.ptsbandroid.helpers.IntentLauncher
import ie.calronia.ptsbandroid.documents.lookup.CmsRepository
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationCmsViewModel
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

class ApplicationAccountListFragment : ApplicationBaseFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; the binding getter below
     * throws if it is read outside that window.
     */
    private var _binding: ApplicationAccountListBinding? = null
    /**
     * Worked out once per view creation and read later by the link handler, so it picks which flow
     * a current-account tap starts.
     */
    private var isExistingCustomer = false

    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so the same instance and its cached LiveData are shared with other
     * fragments of that activity and outlive this fragment's view; the factory builds it with a
     * new CmsRepository.
     */
    private val cmsViewModel: AccountApplicationCmsViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AccountApplicationCmsViewModel(CmsRepository()) as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before anything below calls binding or the observers touch the
        // views.
        _binding = ApplicationAccountListBinding.inflate(inflater, container, false)

        isExistingCustomer = isUserAnExistingCustomer()
        // Must run before the next lines, which dereference ApplicationDraft.current with !!.
        ApplicationDraft.createNew()
        ApplicationDraft.current!!.isFieldsLocked = isExistingCustomer
        if (isExistingCustomer) {
            ApplicationDraft.current!!.occupationDetail = PtsbBaseActivity.getUserCardNumber(requireContext())
        }

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ACCOUNT_SELECTION)
        // Stored as the text "true" or "false" under the existing-customer key.
        analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] =
            isExistingCustomer.toString()

        // The callback is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and cannot fire against a null binding.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
                    // popBackStack returns false when there is nothing left to pop; in that case
                    // the whole activity is closed instead.
                    if (!findNavController().popBackStack()) {
                        // No more back stack, close activity
                        requireActivity().finish()
                    }
                }
            })

        // Registered before fetchAccountListHtml so the LOADING state is seen; any other status,
        // such as COMPLETE, is ignored here.
        cmsViewModel.accountListLiveData.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    // SUCCESS is assumed to carry non-null HTML; a null would throw here.
                    displayWebView(result.data!!)
                }

                Resource.Status.ERROR -> {
                    // This dialog cannot be dismissed, and its only button leaves for the home
                    // screen.
                    displayErrorAlert()
                }

                Resource.Status.LOADING -> {
                    binding.accountListWebView.visibility = View.GONE
                    binding.progressSpinner.visibility = View.VISIBLE
                }

                else -> {}
            }
        }
        // Triggers the request whose states arrive through the observer above.
        cmsViewModel.fetchAccountListHtml()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the fragment does not hold a destroyed view tree.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not once per creation, so returning to this screen counts as
        // another view.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(),
            AnalyticsTracker.ScreenName.CA_ACCOUNT_SELECTION,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
    }

    /**
     * Reached for new customers who tap the current account and after navigateForNewApplication;
     * OK moves to the explore-accounts screen, while Cancel only closes the dialog and leaves the
     * list showing.
     */
    private fun displayEligibilityAlert(){
        binding.accountListWebView.visibility = View.VISIBLE
        binding.progressSpinner.visibility = View.GONE
        // Also clears the progress state from the customer-details flow, which may have hidden the
        // WebView.
        showProgress(binding, false)
        // Non-cancelable, so the user must pick one of the two buttons.
        val alertBuilder= AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.account_application_eligibility_alert_title))
            .setMessage(getString(R.string.account_application_eligibility_alert_message))
            .setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int ->
                findNavController().navigate(ApplicationAccountListFragmentDirections.actionApplicationAccountListFragmentToApplicationExploreAccountsFragment())
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }
            .setCancelable(false)
            .create()
        alertBuilder.show()
    }

    private fun displayErrorAlert(){
        binding.accountListWebView.visibility = View.VISIBLE
        binding.progressSpinner.visibility = View.GONE
        // Used for CMS load failures and for a null tapped URL.
        val alertBuilder= AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.account_application_cms_error_alert_title))
            .setMessage(getString(R.string.account_application_cms_error_alert_message))
            .setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int ->
                PtsbBaseActivity.navigateToHomeScreen(requireActivity())
            }
            .setCancelable(false)
            .create()
        alertBuilder.show()
    }

    /**
     * OK builds an ACTION_VIEW intent for the tapped URL with FLAG_ACTIVITY_NEW_TASK and hands it
     * to IntentLauncher with the activity's fragment manager; Cancel leaves the user on the list.
     */
    private fun displayNavigationAlert(url: String){
        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.dialog_webview_link_click_message))
            .setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                IntentLauncher.launch(
                    requireContext(),
                    requireActivity().supportFragmentManager,
                    intent
                )

            }.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, _: Int ->
                dialog?.dismiss()
            }.create()
            .show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun displayWebView(html:String){
        // Turned on before the HTML is loaded, so scripts in the CMS content can run.
        binding.accountListWebView.settings.javaScriptEnabled = true
        val baseUrl = "https://www.bank.example/globalassets"
        val mimeType = "text/html; charset=utf-8"
        val encoding = "UTF-8"

        // The base URL resolves relative links and assets in the HTML, and tapped relative links
        // arrive in shouldOverrideUrlLoading already resolved against it.
        binding.accountListWebView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null)
        binding.accountListWebView.webViewClient = object: WebViewClient(){
            // The spinner stays up until the first frame of the loaded page is ready to draw, so
            // the user never sees a blank WebView.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                binding.accountListWebView.visibility = View.VISIBLE
                binding.progressSpinner.visibility = View.GONE
            }

            // Every branch returns true, so the WebView itself never follows a tapped link; each
            // tap is turned into an app action.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if(url != null) {
                    // Each check is a substring test, so the first path segment found anywhere in
                    // the URL decides the branch; a URL that matches none counts as an unknown
                    // account and still gets the confirmation dialog.
                    when {
                        url.contains("/everyday-banking/current-accounts/current-account/") -> {
                            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXPLORE_ACCOUNT)
                            if(isExistingCustomer) {
                                BaseDPRepository.track(BaseDPRepository.AuthProvider.DP_AUTH_USER_O24)
                                loadECExistingApplication()
                            }else{
                                displayEligibilityAlert()
                            }
                        }
                        url.contains("/everyday-banking/current-accounts/basic-payment-account/") -> {
                            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BASIC_PAYMENT_ACCOUNT)
                            displayNavigationAlert(url)
                        }
                        url.contains("/everyday-banking/current-accounts/student-account/") -> {
                            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_STUDENT_ACCOUNT)
                            displayNavigationAlert(url)
                        }

                        url.contains("/everyday-banking/current-accounts/teen-account/") -> {
                            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_TEEN_ACCOUNT)
                            displayNavigationAlert(url)
                        }
                        else -> {
                            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_UNKNOWN_ACCOUNT)
                            displayNavigationAlert(url)
                        }
                    }
                }else{
                    // A null URL gives no destination, so the CMS error dialog is shown, and its
                    // OK leaves for the home screen.
                    displayErrorAlert()
                }
                return true
            }
        }
    }

    /**
     * Logged-in users always count as existing customers; otherwise a stored card number is
     * needed. For example, a logged-out user with a card number of "   " is not an existing
     * customer, because isBlank is true.
     */
    private fun isUserAnExistingCustomer(): Boolean {
        var hasUserDetails = if(!APIService.isLoggedIn()){
            val userCardNumber = PtsbBaseActivity.getUserCardNumber(requireContext())
            userCardNumber != null && !userCardNumber.isBlank()
        }else
            true
        return hasUserDetails
    }

    /**
     * Runs each time the current-account link is tapped by an existing customer, so it first
     * clears earlier observers and results to keep a stale SUCCESS from firing again straight
     * away.
     */
    private fun loadECExistingApplication(){
        // reset customer details and retail application result
        applicationViewModel.customerDetailsResult.removeObservers(viewLifecycleOwner)
        applicationViewModel.retailApplicationResult.removeObservers(viewLifecycleOwner)
        // Resets happen after the observers are removed and before new ones are added, so the new
        // observers do not receive the old value.
        applicationViewModel.resetCustomerDetailsResult()
        applicationViewModel.resetRetailApplicationResult()

        // observe for results after fetching customer details and retail application
        applicationViewModel.customerDetailsResult.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                // Hides the WebView while the lookup runs so the user cannot tap another link
                // meanwhile.
                Resource.Status.LOADING -> {
                    binding.accountListWebView.visibility = View.GONE
                    showProgress(binding,true)
                }
                Resource.Status.SUCCESS -> {
                    // Consumed at once so that re-observing later does not repeat this navigation.
                    applicationViewModel.customerDetailsResult.consume()

                    // Continues only when the compliance id contains the letter C; otherwise the
                    // draft is marked not reviewed and the user goes to the cannot-progress
                    // screen.
                    if (result.data!!.data.party.person.personComplianceProfile.mlComplianceId.contains(
                            "C")
                        ) {
                        ApplicationDraft.current!!.isReviewed = true


                        applicationViewModel.applyCustomerDetails(result.data!!)

                        // check if the user has an application and fetch the details
                        val uCardNo = PtsbBaseActivity.getUserCardNumber(requireContext())


                        // Uses the stored card number; for a logged-in user this may be absent,
                        // since being logged in alone made them an existing customer.
                        applicationViewModel.checkHasApplication(uCardNo)
                    } else {
                        ApplicationDraft.current!!.isReviewed = false
                        // redirect the user to account ineligible screen
                        findNavController().navigate(
                            ApplicationAccountListFragmentDirections.actionApplicationAccountListFragmentToApplicationEcCannotProgressAmlFragment()
                        )
                    }

                }
                // Restores the list so the user can retry from it after the error dialog.
                Resource.Status.ERROR -> {
                    binding.accountListWebView.visibility = View.VISIBLE
                    showProgress(binding, false)
                    showErrorDialog(result.message)
                }
                // COMPLETE only restores the list and hides progress, without navigating.
                Resource.Status.COMPLETE -> {
                    binding.accountListWebView.visibility = View.VISIBLE
                    showProgress(binding, false)
                }
            }
        }

        // Same state handling as above, for the result of checking whether the user already has an
        // application.
        applicationViewModel.retailApplicationResult.observe(viewLifecycleOwner) { result ->
            when(result.status){
                Resource.Status.LOADING -> {
                    binding.accountListWebView.visibility = View.GONE
                    showProgress(binding, true)
                }
                Resource.Status.SUCCESS -> {
                    // consume the result
                    applicationViewModel.retailApplicationResult.consume()

                    // Existing application data leads to the next-steps screen after resetting
                    // personal details with true; no data starts a new application instead.
                    if (result.data != null) { // prefill details
                        ApplicationDraft.current!!.resetPersonalDetails(true)

                        // navigate to application next steps screen
                        findNavController().navigate(
                            ApplicationAccountListFragmentDirections.actionApplicationAccountListFragmentToApplicationNextStepsFragment()
                        )
                    } else { // empty details
                        // Shows the same eligibility dialog that new customers get.
                        navigateForNewApplication()
                    }
                }
                Resource.Status.ERROR -> {
                    binding.accountListWebView.visibility = View.VISIBLE
                    showProgress(binding, false)
                    showErrorDialog(result.message)
                }
                Resource.Status.COMPLETE -> {
                    binding.accountListWebView.visibility = View.VISIBLE
                    showProgress(binding, false)
                }
            }
        }

        // Called last so that both observers are already in place when LOADING is emitted.
        applicationViewModel.getCustomerDetails()
    }

    /**
     * Brings the list back, resets the draft's personal details with false, and then leaves the
     * choice to the eligibility dialog.
     */
    private fun navigateForNewApplication(){
        binding.accountListWebView.visibility = View.VISIBLE
        ApplicationDraft.current!!.resetPersonalDetails(false)

        displayEligibilityAlert() // show eligibility message before navigating to the Explore Accounts screen
    }
}
