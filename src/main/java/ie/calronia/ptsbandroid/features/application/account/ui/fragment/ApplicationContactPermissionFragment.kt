/*
 * Shows the screen that asks whether the user agrees to be contacted, logs analytics for each
 * choice and routes onward. Continue leads to contact preferences. No thanks either creates an EC
 * application through the shared applicationViewModel, when the draft's fields are locked, or goes
 * to PAN creation. ApplicationDraft.current must be set before onCreateView runs, or the !! reads
 * throw. The view binding exists only from onCreateView to onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import ie.calronia.api.models.responses.finacle.FinCreateECApplicationResponse
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.databinding.FragmentApplicationContactPermissionBinding
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.helpers.setClickListener

class ApplicationContactPermissionFragment : ApplicationBaseFragment() {
  private var _binding: FragmentApplicationContactPermissionBinding? = null

  // This property is only valid between onCreateView and onDestroyView.
  private val binding get() = _binding!!

  /**
   * The result observer is registered before the request starts. On SUCCESS the response is
   * applied to the view model and the screen moves to next steps, ERROR hides progress and shows a
   * dialog, and LOADING shows progress.
   */
  private fun createECApplication() {
    // Earlier observers are removed first, so repeated No thanks taps do not stack observers that
    // would each navigate on one SUCCESS.
    applicationViewModel.ecApplicationResult.removeObservers(viewLifecycleOwner)
    applicationViewModel.ecApplicationResult.observe(viewLifecycleOwner, Observer<Resource<FinCreateECApplicationResponse>> { result ->
      when (result.status) {
        Resource.Status.SUCCESS -> {
          // SUCCESS is expected to carry data, and a null payload would throw here.
          applicationViewModel.applyEcApplicationResponse(result.data!!)
          findNavController().navigate(
              ApplicationContactPermissionFragmentDirections.actionApplicationContactPermissionFragmentToApplicationNextStepsFragment()
          )
        }
        Resource.Status.ERROR -> {
          showProgress(binding, false)
          showErrorDialog(null, result.error)
        }
        Resource.Status.LOADING -> {
          showProgress(binding, true)
        }
        Resource.Status.COMPLETE -> {
          showProgress(binding, false)
        }
        else -> {}
      }
    })

    applicationViewModel.createECApplication()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentApplicationContactPermissionBinding.inflate(inflater, container, false)

    // Track analytics.
    setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CONTACT_PREF)
    // The flags are logged as the strings "true" or "false".
    analyticParams[AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER] =
        ApplicationDraft.current!!.isFieldsLocked.toString()
    analyticParams[AnalyticsTracker.ParamKey.CA_AML_COMPLIANT] =
        ApplicationDraft.current!!.isReviewed.toString()

    binding.buttonContinue.setClickListener {
      // Navigation only happens while this fragment is still the current destination, so a fast
      // second tap does not fire an action the next destination does not define, which
      // NavController rejects with an exception.
      if (findNavController().currentDestination?.id == R.id.applicationContactPermissionFragment) {
        logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_YES)
        findNavController().navigate(ApplicationContactPermissionFragmentDirections.actionApplicationContactPermissionFragmentToApplicationContactPreferencesFragment())
      }
    }
    binding.buttonNoThanks.setClickListener {
      if (findNavController().currentDestination?.id == R.id.applicationContactPermissionFragment) {
        logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_NO_THANKS)
        // With locked fields, the EC application is created directly; otherwise the user first
        // goes to PAN creation.
        if (ApplicationDraft.current!!.isFieldsLocked)
          createECApplication()
        else
          findNavController().navigate(ApplicationContactPermissionFragmentDirections.actionApplicationContactPermissionFragmentToApplicationCreatePANFragment())
      }
    }

    // Handle back button.
    requireActivity().onBackPressedDispatcher.addCallback(
      viewLifecycleOwner,
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
          findNavController().navigateUp()
        }
      })

    return binding.root
  }


  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the binding stops the fragment from holding the destroyed view, and the binding
    // getter throws after this point.
    _binding = null
  }

  /**
   * The screen view is logged on every resume, including a return to this screen from the back
   * stack.
   */
  override fun onResume() {
    super.onResume()
    // Track analytics.
    AnalyticsTracker.INSTANCE.logScreenView(
      requireActivity(),
      AnalyticsTracker.ScreenName.CA_CONTACT_PREF,
      AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
    )
  }
}
