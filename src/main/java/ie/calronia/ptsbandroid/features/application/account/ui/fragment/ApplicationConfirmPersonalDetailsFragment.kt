/*
 * Shows the applicant's draft personal details for confirmation and then drives ID document
 * capture. A tap on the camera button checks the applicant details and the camera permission, then
 * starts the capture activity. A result carrying front and back image URIs is passed to the shared
 * IDV view model for verification. When that view model reports LOADING, the fragment navigates to
 * the processing screen. Button state, analytics steps and field binding are refreshed on every
 * resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.marino.ptsb.documentcapture.ApplicationCaptureActivity
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.application.draft.DraftStatus
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel
import ie.calronia.ptsbandroid.databinding.ConfirmDetailsFragmentBinding
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.helpers.setDebouncedClick

class ApplicationConfirmPersonalDetailsFragment : ApplicationBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, and read through the binding getter
     * below.
     */
    private var _binding: ConfirmDetailsFragmentBinding? = null

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance. The
     * factory only runs when no instance exists yet, and it builds the repository from this
     * fragment's context.
     */
    protected val idvViewModel: AccountApplicationIdvViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return AccountApplicationIdvViewModel(
                    AccountApplicationRepository(
                        requireContext(),
                    ),
                ) as T
            }
        }
    }

    /**
     * The first result code reads the front and back URIs and starts verification. The second
     * offers a retry, which starts the capture again. Any other code, such as a cancel, is
     * ignored. Registered with the fragment: a launcher registered later (from a click) throws.
     */
    private val captureActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == 17767) {
            /*
              Assuming success
             */
            val data = result.data!!
            // Both URIs are read as nullable and passed unchanged to beginUploadFragment.
            val frontUri = data.getParcelableExtra<Uri>(
                "extra_front_uri",
            )
            val backUri = result.data!!.getParcelableExtra<Uri>(
                "extra_back_uri",
            )
            beginUploadFragment(frontUri, backUri)
        } else if (result.resultCode == 17768) {
            /*
            Do rejection, offer to retry
             */
            showRetryDialog(
                R.string.account_application_capture_error_image_quality_title,
                R.string.account_application_capture_error_image_quality_message,
            ) { startCaptureActivity() }
        }
    }

    /**
     * Per-instance flag, so the capture screen view and step are logged once even when a retry
     * calls startCaptureActivity again. It resets only when the fragment is recreated.
     */
    private var startCaptureActivityFirstCall = true

    private val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            startCaptureActivity()
        } else {
            // After a denial, a false rationale flag is Android's sign that the user chose not to
            // be asked again, so the denied screen is shown. With a true flag nothing happens, and
            // the button is re-enabled on the next resume.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                findNavController().navigate(
                    ApplicationConfirmPersonalDetailsFragmentDirections
                        .actionApplicationConfirmPersonalDetailsFragmentToApplicationCameraDeniedFragment(),
                )
            }
        }
    }

    /**
     * Hands the captured images and the applicant details code to the view model. The resulting
     * LOADING state reaches the observer set in onCreateView, which opens the processing screen.
     */
    fun beginUploadFragment(
        frontUri: Uri?,
        backUri: Uri?,
    ) {
        // Same tag as the capture start log, so the two entries can be paired for timing.
        Log.i("PtsbPerformance", "ID Begin Network Upload/Processing")
        idvViewModel.verifyIdDocument(
            requireContext(),
            frontUri!!,
            backUri,
            applicationViewModel.getApplicantDetails2()!!.code,
        )
    }

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!

    /**
     * Title and gender are stored as codes and shown as the matching lookup values. When a lookup
     * list is not loaded yet, an observer is added before the request. The field is then filled
     * once the list arrives, for as long as the view lives.
     */
    fun bindDataToFields() {
        val draft = ApplicationDraft.current!!
        if (!TextUtils.isEmpty(draft.title)) {
            if (lookupsViewModel.titles != null) {
                binding.title.setText(
                    lookupsViewModel.findValueInList(
                        draft.title,
                        lookupsViewModel.titles,
                    ),
                )
            } else {
                lookupsViewModel.titlesLiveData.observe(viewLifecycleOwner) {
                    binding.title.setText(
                        lookupsViewModel.findValueInList(
                            draft.title,
                            lookupsViewModel.titles,
                        ),
                    )
                }
                lookupsViewModel.requestTitles()
            }
        }
        // Plain text fields are copied as stored, with no lookup.
        binding.firstName.setText(draft.firstName)
        binding.middleName.setText(draft.middleName)
        binding.lastName.setText(draft.lastName)

        if (!TextUtils.isEmpty(draft.gender)) {
            if (lookupsViewModel.genders != null) {
                binding.gender.setText(
                    lookupsViewModel.findValueInList(
                        draft.gender,
                        lookupsViewModel.genders,
                    ),
                )
            } else {
                lookupsViewModel.gendersLiveData.observe(viewLifecycleOwner) {
                    binding.gender.setText(
                        lookupsViewModel.findValueInList(
                            draft.gender,
                            lookupsViewModel.genders,
                        ),
                    )
                }
                lookupsViewModel.requestGenders()
            }
        }
        // The date of birth string is shown exactly as it sits in the draft.
        binding.dateOfBirth.setText(draft.dateOfBirth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = ConfirmDetailsFragmentBinding.inflate(inflater, container, false)
        // Override back navigation
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Bound to viewLifecycleOwner, so this callback is removed together with the view.
                // It logs the back selection before navigating up.
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
                    findNavController().navigateUp()
                }
            },
        )

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_DETAILS)

        binding.btnEditDetails.setDebouncedClick {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_STEP_EDIT_DETAILS)
            findNavController().navigate(
                ApplicationConfirmPersonalDetailsFragmentDirections
                    .actionApplicationConfirmPersonalDetailsFragmentToApplicationEditPersonalDetailsFragment(),
            )
        }
        // The button is disabled at once to stop repeat taps while the permission prompt or
        // capture is starting. Every path leaves it disabled until onResume re-enables it.
        binding.btnOpenCamera.setOnClickListener {
            it.isEnabled = false
            it.isFocusable = false
            it.isClickable = false
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_STEP_OPEN_CAMERA)
            when {
                // Without applicant details the capture cannot be set up, so only a toast is
                // shown.
                applicationViewModel.getApplicantDetails2() == null -> {
                    Toast.makeText(
                        requireContext(),
                        "Unexpected error - no document type selected. Can not proceed",
                        Toast.LENGTH_LONG,
                    ).show()
                }

                ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA,
                ) != PackageManager.PERMISSION_GRANTED -> {
                    // The launcher's result callback decides between starting capture and showing
                    // the denied screen.
                    requestPermission.launch(Manifest.permission.CAMERA)
                }

                else -> {
                    startCaptureActivity()
                }
            }
        }
        // Kept hidden, although its navigation handler is still attached.
        binding.btnAutomatedBypass.visibility = View.GONE
        binding.btnAutomatedBypass.setDebouncedClick {
            findNavController().navigate(
                ApplicationConfirmPersonalDetailsFragmentDirections
                    .actionApplicationConfirmPersonalDetailsFragmentToApplicationNextStepsAdditionalFragment(),
            )
        }

        /*
           Wire up the view model to handle the launch of the loading screen
         */

        idvViewModel.resetIdVerification()
        // LiveData hands its current value to a new observer, so the reset runs first. The value
        // left by the reset is the first one this observer sees.
        idvViewModel.idVerificationResult.observe(viewLifecycleOwner) {
            when (it.status) {
                // Only LOADING triggers navigation. Other states are left to whatever screen
                // observes them next.
                Resource.Status.LOADING -> {
                    findNavController().navigate(
                        ApplicationConfirmPersonalDetailsFragmentDirections
                            .actionApplicationConfirmPersonalDetailsFragmentToApplicationDocumentProcessingFragment(),
                    )
                }

                else -> {}
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference, because the fragment can outlive its view.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Undoes the disabling done by the camera click handler after returning from permission,
        // capture or other screens.
        binding.btnOpenCamera.isEnabled = true
        binding.btnOpenCamera.isFocusable = true
        binding.btnOpenCamera.isClickable = true
        // Field binding and the screen view are skipped unless requireApplicationModel returns
        // true.
        if (requireApplicationModel()) {
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_DETAILS_CONFIRMATION,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION,
            )

            bindDataToFields()
        }
    }

    fun startCaptureActivity() {
        Log.i("PtsbPerformance", "Capture Activity Start")
        // Throws IllegalArgumentException when no applicant details are set, before any intent is
        // built.
        requireNotNull(applicationViewModel.getApplicantDetails2())
        val intent = Intent(activity, ApplicationCaptureActivity::class.java)
        val documentType = applicationViewModel.getApplicantDetails2()!!

        intent.putExtra(
            "argCaptureType",
            when (documentType) {
                // Only the passport type maps to "PASSPORT". Every other value is sent as
                // "ID_CARD".
                DraftStatus.ID_TYPE_PASSPORT -> "PASSPORT"
                else -> "ID_CARD"
            },
        )

        // Tells the capture activity whether to ask for a back image as well.
        intent.putExtra("argTwoSided", documentType.isTwoSided())

        if (startCaptureActivityFirstCall) {
            startCaptureActivityFirstCall = false
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_CAPTURE_ID,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION,
            )
            setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CAPTURE_ID)
            logAnalytics()
        }
        // The result comes back to captureActivityLauncher, which either starts verification or
        // offers a retry that calls this method again.
        captureActivityLauncher.launch(intent)
    }
}
