/*
 * Runs the device-registration step of an account application. On view creation it swallows back
 * presses, observes the registration result and then starts registration through a view model
 * shared with the host activity. The observed result drives a progress view, an error dialog and
 * whether Continue is enabled. Continue opens the next-steps screen at the ADDRESS stage.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.api.models.general.servicemesh.SMCode
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.databinding.ApplicationDeviceRegisteredBinding
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

class ApplicationDeviceRegisteredFragment : ApplicationBaseFragment() {

    private val args: ApplicationDeviceRegisteredFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so the registration state outlives this fragment's view. The factory
     * runs only when no instance exists yet, and it builds the model with a repository on the
     * fragment's context.
     */
    protected val idvViewModel: AccountApplicationIdvViewModel by activityViewModels { object :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AccountApplicationIdvViewModel(AccountApplicationRepository(requireContext())) as T
        }
    } }

    private var _binding: ApplicationDeviceRegisteredBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val consentArg get() = args.pushNotificationConsent

    private fun registerDevice() {
        // The cast requires the host activity to be a PtsbBaseActivity; any other host throws
        // ClassCastException.
        idvViewModel.registerDevice(requireActivity() as PtsbBaseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ApplicationDeviceRegisteredBinding.inflate(inflater, container, false)

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. While
        // enabled it consumes every system back press on this screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // On device registered step users cannot navigate back to
                    // previous steps
                }
            }
        )

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_DEVICE_REGISTERED)

        binding.btnContinue.setOnClickListener {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE)
            val action = ApplicationDeviceRegisteredFragmentDirections
                .actionApplicationDeviceRegisteredFragmentToApplicationNextStepsFragment(
                    ApplicationNextStepsFragment.NextStage.ADDRESS
                )
            findNavController().navigate(action)
        }

        // The user has not consented to Push Notifications
        if (!consentArg) {
            // This is only ever made visible here and never hidden, so when consent was given the
            // container keeps the visibility set in its layout.
            binding.vNoConsentContainer.visibility = View.VISIBLE
        }

        idvViewModel.deviceRegistrationResult.observe(viewLifecycleOwner, Observer { response ->
            when {
                response.status == Resource.Status.LOADING ->  {
                    activity?.setTitle("Registering Device")
                    showProgress(binding, true, R.string.account_application_registering_device)
                }
                // Disabling Continue keeps the user on this step when the registration request
                // fails.
                response.status == Resource.Status.ERROR -> {
                    binding.btnContinue.isEnabled = false
                    showErrorDialog()
                    Log.e("Ptsb", "=* $response")
                    showProgress(binding, false)
                }
                response.status == Resource.Status.SUCCESS -> {
                    showProgress(binding, false)
                    activity?.setTitle("Device Registered")
                    // SUCCESS status only means the call completed. Continue is enabled only when
                    // the service return code is SMCode.SUCCESS. Otherwise the error dialog shows
                    // and Continue keeps its current state. A null data payload throws here.
                    if (response.data!!.data.returnCode == SMCode.SUCCESS) {
                        binding.btnContinue.isEnabled = true
                    }
                    else {
                        showErrorDialog()
                    }
                }
            }
        })

        // Runs on every view creation, so recreating this screen's view sends a new registration
        // request.
        registerDevice()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Logged on each resume rather than once per view, so returning from the background
        // records another screen view.
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.CA_DEVICE_REGISTERED,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        )
    }
}
