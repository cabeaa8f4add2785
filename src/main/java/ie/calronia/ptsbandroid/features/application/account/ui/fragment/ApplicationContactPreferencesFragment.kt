/*
 * Shows four contact-method switches, copies their states to and from the shared
 * ApplicationDraft.current, and enables Continue only while at least one switch is on. On each
 * resume the switches are filled from the draft when requireApplicationModel() returns true. On
 * Continue the switch states are written back and analytics are logged, then the flow branches.
 * When the draft's isFieldsLocked is true, an EC application is created through
 * applicationViewModel and the screen moves to next steps on success; otherwise it goes to PAN
 * creation. Back press logs analytics and pops the back stack.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey.CA_AML_COMPLIANT
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey.CA_CONTACT_PREF_TOGGLE
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey.CA_SELECT
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.databinding.ApplicationContactPreferencesBinding
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.data.resource.Resource

class ApplicationContactPreferencesFragment : ApplicationBaseFragment() {

    private var _binding: ApplicationContactPreferencesBinding? = null
    /**
     * The non-null view is only valid between onCreateView and onDestroyView; reading it outside
     * that window throws.
     */
    private val binding: ApplicationContactPreferencesBinding get() = _binding!!

    private fun bindDataFromFields() {
        // ApplicationDraft.current must be set before this runs; the !! throws if it is null.
        val application = ApplicationDraft.current!!
        application.contactBySms = binding.switchSMS.isChecked
        application.contactByPhone = binding.switchPhone.isChecked
        application.contactByOnline = binding.switchOnline.isChecked
        application.contactByEmail = binding.switchEMail.isChecked
    }

    /**
     * Setting isChecked on a switch whose value changes fires the listener set in onCreateView, so
     * checkCanContinue reruns and Continue follows the restored values.
     */
    private fun bindDataToFields() {
        val application = ApplicationDraft.current!!
        binding.switchSMS.isChecked = application.contactBySms
        binding.switchPhone.isChecked = application.contactByPhone
        binding.switchOnline.isChecked = application.contactByOnline
        binding.switchEMail.isChecked = application.contactByEmail
    }

    /**
     * Returns true if any switch is on and also sets Continue's enabled state to match, so calling
     * it only for the result still changes the button. For example, with all four switches off it
     * returns false and disables Continue.
     */
    private fun checkCanContinue(): Boolean {
        var canContinue = false

        val sw = binding
        if (sw.switchSMS.isChecked ||
            sw.switchPhone.isChecked ||
            sw.switchOnline.isChecked ||
            sw.switchEMail.isChecked
        ) {
            canContinue = true
        }

        binding.buttonContinue.isEnabled = canContinue
        return canContinue
    }

    private fun createECApplication() {
        // The observer is attached before the request is sent so the LOADING state is caught. It
        // is bound to viewLifecycleOwner, so it stops when the view is destroyed. Any earlier
        // observer from this view is removed first so only one reacts to the result.
        applicationViewModel.ecApplicationResult.removeObservers(viewLifecycleOwner)
        applicationViewModel.ecApplicationResult.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // SUCCESS requires non-null data, and the response is handed to the view model
                    // before navigating away.
                    applicationViewModel.applyEcApplicationResponse(resource.data!!)
                    findNavController().navigate(
                        ApplicationContactPreferencesFragmentDirections
                            .actionApplicationContactPreferencesFragmentToApplicationNextStepsFragment()
                    )
                }
                Resource.Status.ERROR -> {
                    showProgress(binding, false)
                    showErrorDialog(null, resource.error)
                }
                // LOADING shows the progress indicator and COMPLETE hides it. ERROR hides it
                // before opening the dialog.
                Resource.Status.LOADING -> showProgress(binding, true)
                Resource.Status.COMPLETE -> showProgress(binding, false)
                else -> Unit
            }
        }

        // submit the request
        applicationViewModel.createECApplication()
    }

    /**
     * hasNext is true for the Continue path and false for the back path.
     */
    private fun submitAnalytics(hasNext: Boolean) {
        setAnalyticsStep(ClickTarget.CA_STEP_CONTACT_METHOD)
        analyticParams[CA_CONTACT_PREF_TOGGLE] =
            if (hasNext) hasNext.toString() else checkCanContinue().toString()
        analyticParams[CA_SELECT] =
            if (hasNext) getString(ClickTarget.CA_SELECT_CONTINUE.resId)
            else getString(ClickTarget.CA_SELECT_BACK.resId)
        // Both flags come from the draft, which must be non-null here.
        analyticParams[CA_EXISTING_CUSTOMER] =
            ApplicationDraft.current!!.isFieldsLocked.toString()
        analyticParams[CA_AML_COMPLIANT] =
            ApplicationDraft.current!!.isReviewed.toString()

        logAnalytics()
    }

    /**
     * ~~~~ Android life cycle
     */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the root itself and the container
        // attaches it.
        _binding = ApplicationContactPreferencesBinding.inflate(inflater, container, false)

        // Set up listeners for the input fields
        binding.switchEMail.setOnCheckedChangeListener { _, _ -> checkCanContinue() }
        binding.switchOnline.setOnCheckedChangeListener { _, _ -> checkCanContinue() }
        binding.switchPhone.setOnCheckedChangeListener { _, _ -> checkCanContinue() }
        binding.switchSMS.setOnCheckedChangeListener { _, _ -> checkCanContinue() }

        binding.buttonContinue.setOnClickListener {

            // Save data
            bindDataFromFields()

            // STORE & NAVIGATE

            // Analytics
            submitAnalytics(true)

            // Locked fields send the draft straight to EC application creation. Otherwise the user
            // continues to create a PAN.
            if (ApplicationDraft.current!!.isFieldsLocked) {
                this.createECApplication()
            } else {
                findNavController().navigate(
                    ApplicationContactPreferencesFragmentDirections
                        .actionApplicationContactPreferencesFragmentToApplicationCreatePANFragment()
                )
            }
        }

        // The callback is enabled from the start, so it takes over back handling while this view
        // exists.
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    submitAnalytics(false)
                    findNavController().popBackStack()
                }
            }
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // it cannot act on a stale binding.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference releases the destroyed view hierarchy; any later binding access
        // throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // fill the switches from the current application when one is available
        if (requireApplicationModel()) {
            // This runs in onResume rather than onCreateView, so the switches are refreshed from
            // the draft every time the screen returns.
            bindDataToFields()
        }

        // A screen view is logged on every resume, including returns from later screens.
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            ScreenName.CA_CONTACT_METHOD,
            ScreenClass.PRODUCT_APPLICATION
        )
    }
}
