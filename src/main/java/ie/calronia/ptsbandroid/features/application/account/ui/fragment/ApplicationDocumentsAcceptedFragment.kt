/*
 * Lets the user supply a proof-of-address document during an account application, either by
 * photographing it or by picking a PDF or JPG file, and sends it for verification. Document groups
 * from lookupsViewModel become expandable sections, labelled by headers and footers matched to
 * each group's position. Both the picker menu buttons and the error-dialog event lead into
 * activity-result launchers. Those launchers check size and file type before passing the URI to
 * the shared identity view model. When that model reports LOADING, the fragment navigates to the
 * processing screen.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.Manifest
import android.app.Activity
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
import com.squareup.otto.Subscribe
import ie.calronia.api.models.general.servicemesh.SMImageType
import ie.calronia.api.models.responses.servicemesh.SMAddressVerificationResponse
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.utils.FileUtils
import ie.calronia.ptsbandroid.databinding.FragmentApplicationDocumentsAcceptedBinding
import ie.calronia.ptsbandroid.models.events.IntResultEvent
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.DocumentPickerMenuFragment
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.ui.views.application.DocumentSectionView
import java.io.FileNotFoundException

class ApplicationDocumentsAcceptedFragment : ApplicationBaseFragment() {
    private var _binding: FragmentApplicationDocumentsAcceptedBinding? = null
    private val NO_DOCUMENTS_TAG = "NO_DOCUMENTS_DIALOG_TAG"
    /**
     * Only valid between onCreateView and onDestroyView, because _binding is cleared when the view
     * is destroyed.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels scopes this instance to the host activity, so other fragments of the same
     * activity share it. The factory runs only when no instance exists there yet.
     */
    private val idvViewModel: AccountApplicationIdvViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = AccountApplicationRepository(requireContext())
                return AccountApplicationIdvViewModel(repository) as T
            }
        }
    }

    /**
     * Builds the sections once per view, because the childCount check skips any later emissions
     * while sections already exist.
     */
    private fun populateDocumentsUI(map: Map<String, ArrayList<LookupItem>>?)
    {
        if (binding.llDocumentsContainer.childCount == 0 && map != null) {
            var group: ArrayList<LookupItem>?
            var index = 0
            for (groupHeader in map.keys) {
                group = map[groupHeader]
                if (group != null && group.isNotEmpty()) {
                    populateDocumentList(groupHeader, group, index)
                }
                // The index advances even for skipped empty groups, so it stays equal to the key's
                // position. For example, if the first group is empty, the second group still uses
                // index 1, the utility subheader and footer.
                ++index
            }
        }
    }

    private fun populateDocumentList(header: String, documents: ArrayList<LookupItem>, index: Int) {
        val context = requireActivity()
        val section = DocumentSectionView(context)
        section.subtitleText = header
        // The header and footer are picked by position, so the map's key order must match the
        // arrays built in onCreateView.
        section.bindData(documents, expandableListHeaders!![index], expandableListBottoms!![index])
        section.setOnClickListener { section.expanded = !section.expanded }
        binding.llDocumentsContainer.addView(section)
    }

    @Suppress("SameParameterValue")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentApplicationDocumentsAcceptedBinding.inflate(inflater, container, false)
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ADDRESS_DOC_CHOICE)
        // Registered with viewLifecycleOwner, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
                    findNavController().popBackStack()
                }
            }
        )

        // Both controls are disabled while loading and enabled again on either error or data.
        // Sections are only built on the non-error, non-loading branch.
        lookupsViewModel.addressDocumentsLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> {
                    showTopProgress(binding, true)
                    binding.tvVerifyIdentityNoDocuments.isClickable = false
                    binding.btAddDocument.isEnabled = false
                }
                Resource.Status.ERROR -> {
                    showTopProgress(binding, false)
                    binding.tvVerifyIdentityNoDocuments.isClickable = true
                    binding.btAddDocument.isEnabled = true
                    showErrorDialog()
                }
                else -> {
                    showTopProgress(binding, false)
                    binding.tvVerifyIdentityNoDocuments.isClickable = true
                    binding.btAddDocument.isEnabled = true
                    populateDocumentsUI(resource.data)
                }
            }
        }

        // Called before the observer is attached, because a LiveData observer receives the current
        // value as soon as it becomes active. A LOADING value left there would trigger navigation
        // at once.
        idvViewModel.resetAddressVerification()
        idvViewModel.addressVerificationResult.observe(viewLifecycleOwner) { smAddressVerificationResponse: Resource<SMAddressVerificationResponse> ->
            if (smAddressVerificationResponse.status == Resource.Status.LOADING) {
                val action =
                    ApplicationDocumentsAcceptedFragmentDirections.actionApplicationDocumentsAcceptedFragmentToApplicationDocumentProcessingFragment()
                findNavController().navigate(action)
            }
        }

        // The observers only fire once the view lifecycle is started, so both arrays are set
        // before populateDocumentsUI reads them. Empty footers at positions 0 and 2 mean only the
        // utility group gets a footer.
        expandableListHeaders = arrayOf(
            getString(R.string.account_application_address_document_bank_subheader),
            getString(R.string.account_application_address_document_utility_subheader),
            getString(R.string.account_application_address_document_revenue_subheader)
        )
        expandableListBottoms = arrayOf(
            "",
            getString(R.string.account_application_address_document_utility_footer),
            ""
        )

        // Starts the load that feeds the addressDocumentsLiveData observer above.
        lookupsViewModel.requestAddressDocuments()

        // No Documents Dialog --------------------------------------------------------------------
        binding.tvVerifyIdentityNoDocuments.setOnClickListener {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_NO_DOCS)
            val dialog = ApplicationNoDocumentsFragment()
            dialog.show(requireActivity().supportFragmentManager, NO_DOCUMENTS_TAG)
        }

        /*
         * Document Select / Scan Camera
         */
        binding.btAddDocument.setOnClickListener {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_ADD_DOC)
            // The listener is set again on every click of the shared dialog instance, before it is
            // shown.
            dialogFragment.setDocumentPickListener(object : DocumentPickerMenuFragment.DocumentPickListener {
                override fun onTakePhotoClicked() {
                    // Without the camera permission, the request launcher decides what happens
                    // next. With it, capture starts directly.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermission.launch(Manifest.permission.CAMERA)
                    } else {
                        startCaptureActivity()
                    }
                }

                override fun onBrowseDocumentClicked() {
                    startDocumentSelectActivity()
                }
            })
            dialogFragment.show(parentFragmentManager, "documentPicker")
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Otto delivers IntResultEvent here while this object is registered on a bus. A result of
     * 30001 reopens the file picker, the same value passed as the dialog code by the file-upload
     * errors.
     */
    @Subscribe
    fun onIntResultEvent(intResultEvent: IntResultEvent) {
        if (intResultEvent.result == 30001) {
            startDocumentSelectActivity()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged only when requireApplicationModel returns true.
        if (requireApplicationModel()) {
            AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_ADDRESS_DOC_CHOICE,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
            )
        }
    }

    private var expandableListHeaders: Array<String>? = null
    private var expandableListBottoms: Array<String>? = null

    /**
     * Camera captures are always size-checked as "jpg" and uploaded as JPEG.
     */
    private fun captureUploadReady(uri: Uri?) {
        if (!FileUtils.isFileSizeAllowed(requireContext(), "jpg", uri)) {
            showErrorDialog(
                R.string.application_address_verification_error_file_too_large_header,
                R.string.application_address_verification_error_file_too_large_text,
                R.string.ok,
                ERR_DLG_CODE_API_REQUEST
            )
        } else {
            uploadToServer(uri, SMImageType.JPEG)
        }
    }

    /**
     * The extension is read from the original URI, but the size and corruption checks and the
     * upload use the URI returned by getFileFromUri. If opening fails, an error dialog is shown
     * and nothing is uploaded.
     */
    private fun documentUploadReady(uri: Uri?) {
        val ext = FileUtils.getFileExtension(requireContext(), uri)
        val file: Uri
        try {
            file = FileUtils.getFileFromUri(requireContext(), uri)
        } catch (fileNotFound: FileNotFoundException) {
            showErrorDialog("Could not open file", fileNotFound)
            return
        }
        // Only extensions containing "pdf" or "jpg" pass. Anything else, or a null extension, ends
        // in the invalid-type dialog.
        if (ext != null && (ext.contains("pdf") || ext.contains("jpg"))) {
            if (!FileUtils.isFileSizeAllowed(requireContext(), ext, file)) {
                showErrorDialog(
                    R.string.application_address_verification_error_file_too_large_header,
                    R.string.application_address_verification_error_file_too_large_text,
                    R.string.ok,
                    30001
                )
            } else if (FileUtils.isFileCorrupted(requireContext(), ext, file)) {
                showErrorDialog(
                    R.string.application_address_verification_error_could_not_process_header,
                    R.string.application_address_verification_error_could_not_process_text,
                    R.string.ok,
                    30001
                )
            } else {
                // An extension containing "pdf" is sent as PDF. The other accepted case, "jpg", is
                // sent as JPEG.
                uploadToServer(file, if (ext.contains("pdf")) SMImageType.PDF else SMImageType.JPEG)
            }
        } else {
            showErrorDialog("Invalid file type!")
        }
    }

    /**
     * One picker instance is reused for every click, and dismissBottomSheet closes the same
     * instance.
     */
    private val dialogFragment = DocumentPickerMenuFragment()
    // Registered with the fragment: a launcher registered later (from a click) throws.
    private val captureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == 17767) {
                val data = result.data!!
                captureUploadReady(data.getParcelableExtra("extra_front_uri"))
            } else if (result.resultCode == 17768) {
                showRetryDialog(R.string.account_application_capture_error_image_quality_title,
                    R.string.account_application_capture_error_image_quality_message) { startCaptureActivity() }
            }
        }
    private val startDocSelectActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                documentUploadReady(result.data!!.data)
            }
        }
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                startCaptureActivity()
            } else {
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so the picker is closed and the camera-denied screen opens. When the flag
                // is true, nothing happens and the picker stays open.
                if (!shouldShowRequestPermissionRationale(
                        Manifest.permission.CAMERA
                    )
                ) {
                    dismissBottomSheet()
                    findNavController().navigate(
                        ApplicationDocumentsAcceptedFragmentDirections.actionApplicationDocumentsAcceptedFragmentToApplicationCameraDeniedFragment()
                    )
                }
            }
        }

    private fun dismissBottomSheet() {
        // Uses the state-loss variant because it can run from result callbacks and event handlers,
        // not only from UI clicks.
        dialogFragment.dismissAllowingStateLoss()
    }

    private fun uploadToServer(uri: Uri?, smImageType: SMImageType) {
        // The view model's result feeds the addressVerificationResult observer, which navigates to
        // the processing screen on LOADING.
        idvViewModel.verifyAddressDocument(requireContext(), uri!!, smImageType)
    }

    /**
     * Public, so callers outside the picker listener can start capture, and the retry dialog calls
     * it too. The picker is closed first, and the analytics step is updated before the capture
     * activity is launched.
     */
    fun startCaptureActivity() {
        dismissBottomSheet()
        val intent = Intent(activity, ApplicationCaptureActivity::class.java)
        intent.putExtra("argCaptureType", "ADDRESS_DOCUMENT")
        // Call analytics
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.CA_CAPTURE_ADDRESS,
            AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        )
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CAPTURE_ADDRESS)
        logAnalytics()
        captureLauncher.launch(intent)
    }

    fun startDocumentSelectActivity() {
        dismissBottomSheet()
        val openPdfIntent = Intent(Intent.ACTION_GET_CONTENT)
        openPdfIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
        openPdfIntent.type = "*/*"
        startDocSelectActivity.launch(openPdfIntent)
    }
}
