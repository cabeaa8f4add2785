/*
 * Runs the selfie step of an account application. The continue button checks camera permission,
 * then signals the view model, and a doneSignal observer launches the capture activity. The
 * captured image URI goes back to the view model, and verification starts there. The fragment
 * reacts to two LiveData sources: selfieVerificationResult turning LOADING opens the processing
 * screen, and stage either relaunches capture for SELFIE_2 or shows the success screen, then the
 * push-notification screen. The view model is scoped to the activity, so its state outlives this
 * fragment's view and is shared with other fragments that look it up the same way.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.marino.ptsb.documentcapture.ApplicationCaptureActivity
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.databinding.SelfieInstructionsBinding
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel.SelfieStage

class ApplicationSelfieInstructionsFragment : ApplicationBaseFragment() {

    /**
     * The factory runs only when the activity has no instance of this view model yet. It builds
     * one over a repository created with this fragment's context.
     */
    protected val idvViewModel: AccountApplicationIdvViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val context = requireContext()
                val repository = AccountApplicationRepository(context)
                return AccountApplicationIdvViewModel(repository) as T
            }
        }
    }

    /**
     * It is registered as a property initializer so registration happens before the fragment is
     * created, as the Activity Result API requires. On grant, it takes the same path as a tap with
     * permission already held, minus the open-camera analytics event.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->

            if (isGranted) {
                observeCaptureSelfie()
                idvViewModel.markDone()
            } else {

                val shouldShowRer =
                    shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)

                // if we do not need to show the rationale, it means the user has
                // previously pressed "Do Not Ask Again"
                if (!shouldShowRer) {
                    // If the rationale should still be shown, nothing happens here; the disabled
                    // continue button comes back when onResume runs after the permission dialog
                    // closes.
                    val action =
                        ApplicationSelfieInstructionsFragmentDirections
                            .actionApplicationSelfieInstructionsFragmentToApplicationCameraDeniedFragment()
                    findNavController().navigate(action)
                }
            }
        }

    /**
     * The success screen gets the default selfie text and header ids from its directions factory.
     */
    private fun navigateToSelfieProcessComplete() {
        val action =
            ApplicationSelfieInstructionsFragmentDirections
                .actionApplicationSelfieInstructionsFragmentToApplicationDocumentSuccessFragment()

        findNavController().navigate(action)

        // Runs 3000 ms after showing the success screen. It uses that screen's action, so it only
        // navigates while the success screen is still the current destination.
        binding.root.postDelayed({
            val directions =
                ApplicationDocumentSuccessFragmentDirections
                    .actionApplicationDocumentSuccessFragmentToApplicationEnablePushNotificationFragment()
            val navController = findNavController()
            // NavController.navigate throws if the current destination cannot resolve the action
            // id.
            if (navController.currentDestination?.getAction(directions.actionId) != null) {
                navController.navigate(directions)
            }
        }, 3000L)
    }

    /**
     * Callers must attach this observer and then call markDone, in that order. Capture is launched
     * from the observer, not from the caller.
     */
    private fun observeCaptureSelfie() {
        idvViewModel.doneSignal.observe(viewLifecycleOwner) { done ->
            if (done) {
                idvViewModel.resetDoneSignal()
                startCaptureActivity()
            }
        }
    }


    /**
     * Result codes other than the one checked below, such as a cancel, are ignored, and the user
     * stays on this screen.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->

            // result code set by the capture activity once an image is ready for upload
            if (result.resultCode == 17767) {
                val data = result.data!!
                // If the extra is missing, a null URI is stored and verified.
                captureUploadReady(data.getParcelableExtra<Uri>("extra_front_uri"))
            }
        }

    private fun captureUploadReady(uri: Uri?) {
        // The URI is stored before verifySelfieImage is called, so the view model holds the new
        // image when verification starts.
        idvViewModel.imageUri = uri
        val context = requireContext()
        idvViewModel.verifySelfieImage(context)
    }

    /**
     * This is valid only between onCreateView and onDestroyView; access outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private var _binding: SelfieInstructionsBinding? = null
    /**
     * This makes the capture-screen analytics fire once per fragment instance, even though capture
     * can launch a second time for SELFIE_2.
     */
    private var startCaptureActivityFirstCall = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SelfieInstructionsBinding.inflate(inflater, container, false)

        setAnalyticsStep(ClickTarget.CA_STEP_SELFIE_INSTRUCTIONS)

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(ClickTarget.CA_SELECT_BACK)
                    // The callback is bound to viewLifecycleOwner, so it is removed when the view
                    // is destroyed and doesn't stack across view recreations.
                    findNavController().popBackStack()
                }
            }
        )

        // The reset comes before the observer below is attached, because LiveData hands its latest
        // value to a new observer. A LOADING result left from an earlier attempt could otherwise
        // send the user straight to the processing screen.
        idvViewModel.resetSelfieVerification()

        idvViewModel.selfieVerificationResult.observe(viewLifecycleOwner) { res ->
            if (res.status == Resource.Status.LOADING) {
                val action =
                    ApplicationSelfieInstructionsFragmentDirections.actionApplicationSelfieInstructionsFragmentToApplicationDocumentProcessingFragment()
                findNavController().navigate(action)
            }
        }
        idvViewModel.stage.observe(viewLifecycleOwner) { stage ->
            if (stage == idvViewModel.currentStage) {
                if (stage == SelfieStage.SELFIE_2) {
                    startCaptureActivity()
                } else if (stage == SelfieStage.COMPLETE) {
                    navigateToSelfieProcessComplete()
                }
            }
        }

        // The button is disabled at once so a double tap can't launch two permission requests or
        // captures.
        binding.continueButton.setOnClickListener { v ->
            v.isEnabled = false
            v.isFocusable = false
            v.isClickable = false

            val hasPermission =
                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                requestPermission.launch(Manifest.permission.CAMERA)

            } else {
                logAnalyticsSelection(ClickTarget.CA_STEP_OPEN_CAMERA)
                observeCaptureSelfie()
                idvViewModel.markDone()
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // This re-enables the button the click handler disabled, for example after returning from
        // the capture activity or the permission dialog.
        binding.continueButton.apply {
            isEnabled = true
            isFocusable = true
            isClickable = true

        }
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            ScreenName.CA_SELFIE_INSTRUCTIONS,
            ScreenClass.PRODUCT_APPLICATION
        )
    }

    /**
     * Launches capture in selfie mode. When currentStage is SELFIE_2, it adds the retry title to
     * the intent.
     */
    fun startCaptureActivity() {
        val intent = Intent(activity, ApplicationCaptureActivity::class.java)
        intent.putExtra("argCaptureType", "SELFIE")
        if (idvViewModel.currentStage == SelfieStage.SELFIE_2) {
            intent.putExtra(
                "argCaptureTitle",
                getString(R.string.application_capture_one_more_time)
            )
        }

        if (startCaptureActivityFirstCall) {
            startCaptureActivityFirstCall = false
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                ScreenName.CA_CAPTURE_SELFIE,
                ScreenClass.PRODUCT_APPLICATION
            )
            setAnalyticsStep(ClickTarget.CA_STEP_CAPTURE_SELFIE)
            logAnalytics()
        }
        activityLauncher.launch(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
