/*
 * Turns the outcome of an identity-document, proof-of-address or selfie upload into the next
 * screen of the account application. Results arrive through three LiveData streams on an
 * activity-scoped view model that this screen shares with the capture screens. Observers
 * registered in onCreateView pass each Resource to a handler that reads the service's response
 * code, uppercases it and maps it to one of five outcomes: a success screen, a retry dialog that
 * pops back, a manual-review screen, a fraud screen, or a limit screen carrying a message id. Back
 * presses are swallowed while this screen shows, and the view binding exists only between
 * onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.api.models.general.servicemesh.SMCode
import ie.calronia.api.models.responses.servicemesh.SMAddressVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMIdVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMSelfieVerificationResponse
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.FragmentDocumentProcessingBinding
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity
import java.util.Locale

class ApplicationDocumentProcessingFragment : ApplicationBaseFragment() {
    /**
     * Holds the view binding from onCreateView until onDestroyView, and is null outside that
     * window.
     */
    private var _binding: FragmentDocumentProcessingBinding? = null

    /**
     * Non-null accessor for the binding; reading it before onCreateView or after onDestroyView
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Navigation arguments; mainText is the string resource shown while processing runs.
     */
    private val args: ApplicationDocumentProcessingFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so this fragment and the other fragments of the activity see the
     * same instance and the same result streams. The factory runs only when the activity's store
     * has no instance yet, and it builds the view model over a repository bound to this fragment's
     * context.
     */
    protected val idvViewModel: AccountApplicationIdvViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AccountApplicationIdvViewModel(
                    AccountApplicationRepository(requireContext())
                ) as T
            }
        }
    }

    /**
     * Routes an address verification result, and the order of checks matters. A missing attempt
     * count aborts to the home screen. An AML referral with zero attempts goes to manual review
     * before the response code is looked at. Success is checked next, then exhaustion without
     * referral, and only after that the specific failure code.
     */
    private fun handleAddressResponse(data: SMAddressVerificationResponse.SMAddressVerificationData) {
        if (!data.hasAttemptsLeft()) {
            Toast.makeText(
                context,
                "Fatal Error: attemptsLeft in response must have a value provided!",
                Toast.LENGTH_LONG
            ).show()
            PtsbBaseActivity.navigateToHomeScreen(requireActivity())
            return
        }

        // attemptsLeft is a numeric string here, and toInt throws NumberFormatException if it is
        // not. Example: referAddressToAML true with attemptsLeft "0" goes to manual review even
        // when the code is SUCCESS.
        if (data.hasReferAddressToAML() && data.referAddressToAML && data.attemptsLeft.toInt() == 0) {
            navigateToAddressManualReview()
            return
        }

        // Uppercased with the default locale so the comparisons below match whatever case the
        // service returns.
        var addressResponseCode = data.proofOfAddressDocument.partyAddressVerification.verificationResponseCode
            .uppercase(Locale.getDefault())
        if (addressResponseCode == SMCode.SUCCESS) {
            navigateToAddressSuccessScreen()
            return
        }

        // No retries left and not referred for review: the applicant cannot go on
        if (data.hasAttemptsLeft() &&
            data.attemptsLeft == "0" &&
            data.hasReferAddressToAML() &&
            !data.referAddressToAML
        ) {
            navigateToCannotProgress(R.string.application_verified_address_out_of_retries_message)
            return
        }

        // Attempts remain at this point. Invalid, misdated, name-mismatched and Eircode-mismatched
        // documents get their own retry dialogs, and a document-match failure goes to manual
        // review. Report-creation failures and unknown codes fall back to the ingestion-error
        // retry.
        when (addressResponseCode) {
            SMCode.FAIL_CODE_ADDRESS_DOCUMENT_INVALID -> {
                navigateToAddressInvalidDocument()
            }

            SMCode.FAIL_CODE_ADDRESS_DOCUMENT_DATE -> {
                navigateToAddressInvalidDateRange()
            }

            SMCode.FAIL_CODE_ADDRESS_DOCUMENT_NAME -> {
                navigateToAddressNameMatchFailed()
            }

            SMCode.FAIL_CODE_ADDRESS_EIRCODE -> {
                navigateToAddressEircodeMatchFailed()
            }

            SMCode.FAIL_CODE_ADDRESS -> {
                navigateToAddressMatchFailed()
            }

            SMCode.FAIL_CODE_ADDRESS_DOCUMENT_MATCH -> {
                navigateToAddressManualReview()
            }

            SMCode.FAIL_CREATE_ADDRESS_REPORT -> {
                navigateToAddressIngestionError()
            }

            SMCode.FAIL_CREATE_SAVE_REPORT -> {
                navigateToAddressIngestionError()
            }
            // Reached when the count is non-zero or the case is referred, but the service still
            // reports max attempts.
            SMCode.FAIL_MAX_ATTEMPTS -> {
                navigateToCannotProgress(R.string.application_verified_address_out_of_retries_message)
            }
            else -> {
                navigateToAddressIngestionError()
            }
        }
    }

    /**
     * Routes an identity-document result. Success and suspected fraud are decided first, so
     * neither depends on the attempt count. After that, a count of exactly 0 ends the flow before
     * the per-code mapping runs.
     */
    private fun handleIdResponse(data: SMIdVerificationResponse.SMIdVerificationData) {
        val idResponseCode = data.partyIdentityVerification.verificationResponseCode
            .uppercase(Locale.getDefault())
        if (idResponseCode == SMCode.SUCCESS) {
            handleIdSuccess()
            return
        }
        // A document the bank suspects ends the application in the app.
        if (idResponseCode == SMCode.FAIL_POTENTIAL_FRAUDALENT) {
            navigateToSelfieIDMatchFail()
            return
        }

        // Here attemptsLeft is a nullable Int, and the hasAttemptsLeft guard comes before the !!.
        // Example: FAIL_NO_MATCH_NAME with attemptsLeft 0 shows the limit screen rather than the
        // details-error dialog.
        if (data.hasAttemptsLeft() && data.attemptsLeft!! == 0) {
            navigateToCannotProgress(R.string.account_application_id_maximum_retries_error_message)
            return
        }

        // Name or birth-date mismatches, unverifiable documents, expired or nearly expired
        // documents and non-ID images each get their own retry dialog. Any other code shows the
        // system-error dialog.
        when (idResponseCode) {
            SMCode.FAIL_MAX_ATTEMPTS -> {
                navigateToCannotProgress(R.string.account_application_id_maximum_retries_error_message)
            }
            SMCode.FAIL_NO_MATCH_NAME, SMCode.FAIL_INVALID_DATE_OF_BIRTH -> {
                navigateToIdDetailsError()
            }

            SMCode.FAIL_ATTENTION, SMCode.FAIL_CUSTOM_VALIDATION,
            SMCode.FAIL_ID_OCR, SMCode.FAIL_UNACCEPTABLE_DL -> {
                navigateToIdNotVerified()
            }

            SMCode.FAIL_EXPIRED_DOC, SMCode.FAIL_DOC_ALMOST_EXPIRED -> {
                navigateToIdDocumentExpired()
            }

            SMCode.FAIL_NOT_ID_DOC -> {
                navigateToIdDocumentUnknown()
            }

            else -> {
                navigateToIdSystemError()
            }
        }
    }

    /**
     * Clears the ID verification state and records the verified ID on the application view model.
     * It then shows the success screen and moves on to biometric consent after 2500 ms.
     */
    private fun handleIdSuccess() {

        idvViewModel.resetIdVerification()

        applicationViewModel.onIdVerified()

        findNavController()
            .navigate(
                ApplicationDocumentProcessingFragmentDirections
                    .actionApplicationDocumentProcessingFragmentToApplicationDocumentSuccessFragment()
            )

        // The delayed navigation uses the success screen's directions, because by then the success
        // screen is the current destination.
        binding.root.postDelayed({
            findNavController()
                .navigate(
                    ApplicationDocumentSuccessFragmentDirections
                        .actionApplicationDocumentSuccessFragmentToApplicationBiometricConsentFragment()
                )
        }, 2500)
    }

    /**
     * Reads the response code for the selfie stage now being captured. Any stage other than
     * SELFIE_1 or SELFIE_2 throws, and a null stage fails on the !!.
     */
    private fun handleSelfieResponse(data: SMSelfieVerificationResponse.SMSelfieVerificationData) {

        val currentStage = idvViewModel.currentStage
        var selfieResponseCode = when (currentStage!!) {
            AccountApplicationIdvViewModel.SelfieStage.SELFIE_1 ->
                data.selfieProcessingForIdVerification.selfie1ResponseCode
            AccountApplicationIdvViewModel.SelfieStage.SELFIE_2 ->
                data.selfieProcessingForIdVerification.selfie2ResponseCode
            else -> throw Exception("Unexpected condition occurred in Selfie Handler")
        }

        // A match failure may allow another capture, depending on the attempts left. Timeouts and
        // unknown codes show the try-later limit screen, exhausted attempts show the
        // out-of-retries screen, and either invalid-token code shows the fraud-potential screen.
        when (selfieResponseCode.uppercase(Locale.getDefault())) {
            SMCode.SUCCESS -> navigateSelfieSuccess()
            SMCode.FAIL_SELFIE_MATCH -> {
                navigateSelfieFailedMatch(data)
            }

            SMCode.FAIL_TXN_TIMEOUT -> {
                navigateToCannotProgress(R.string.account_application_selfie_try_again_later_message)
            }
            SMCode.FAIL_MAX_ATTEMPTS -> {
                navigateToCannotProgress(R.string.account_application_selfie_out_of_retries_message)
            }
            SMCode.FAIL_AUTH_TOKEN_INVALID,
            SMCode.FAIL_AUTHENT_TOKEN_INVALID -> {
                navigateToSelfieIDMatchFail()
            }
            else -> {
                navigateToSelfieTryLaterError()
            }
        }
    }

    /**
     * The count starts at 0 and takes attemptsLeft when present. It is then overridden by
     * selfieAttemptsLeft when that is also present, so the selfie-specific count wins.
     */
    private fun navigateSelfieFailedMatch(data: SMSelfieVerificationResponse.SMSelfieVerificationData) {
        // 2 attempts for the first selfie
        // 1 attempt for the second selfie
        var attemptsLeft = 0
        if (data.hasAttemptsLeft()) {
            attemptsLeft = data.attemptsLeft.toInt()
        }
        if (data.hasSelfieAttemptsLeft()) {
            attemptsLeft = data.selfieAttemptsLeft.toInt()
        }

        // The first stage needs at least 2 remaining attempts to retry, and the second needs at
        // least 1. Example: selfieAttemptsLeft "1" during SELFIE_1 shows the out-of-retries
        // screen, while the same value during SELFIE_2 pops back for another capture. A stage
        // outside both leaves this screen as it is.
        if (idvViewModel.currentStage == AccountApplicationIdvViewModel.SelfieStage.SELFIE_1) {
            if (attemptsLeft >= 2) {
                // markDone runs 150 ms after the pop is requested, not before it.
                binding.root.postDelayed({
                    idvViewModel.markDone()
                }, 150L)
                findNavController().popBackStack()
            } else {
                navigateToCannotProgress(R.string.account_application_selfie_out_of_retries_message)
            }
        } else if (idvViewModel.currentStage == AccountApplicationIdvViewModel.SelfieStage.SELFIE_2) {
            if (attemptsLeft >= 1) {
                binding.root.postDelayed({
                    idvViewModel.markDone()
                }, 150L)
                findNavController().popBackStack()
            } else {
                navigateToCannotProgress(R.string.account_application_selfie_out_of_retries_message)
            }
        }
    }

    /**
     * Requests the pop back to the previous destination first, then advances the stage in the
     * shared view model.
     */
    private fun navigateSelfieSuccess() {
        findNavController().popBackStack()
        idvViewModel.advanceStage()
    }

    private fun navigateToAddressEircodeMatchFailed() {
        showAddressRetry(
            R.string.application_verified_address_invalid_eircode_title,
            R.string.application_verified_address_invalid_eircode_message
        )
    }

    /**
     * Shared by address transport errors, report-creation failures and unrecognised address codes.
     */
    private fun navigateToAddressIngestionError() {
        showAddressRetry(
            R.string.application_document_error_ingestion_title,
            R.string.application_document_error_ingestion_description
        )
    }

    private fun navigateToAddressInvalidDateRange() {
        showAddressRetry(
            R.string.application_verified_address_invalid_date_range_title,
            R.string.application_verified_address_invalid_date_range_message
        )
    }

    private fun navigateToAddressInvalidDocument() {
        showAddressRetry(
            R.string.application_verified_address_invalid_doc_title,
            R.string.application_verified_address_invalid_doc_message
        )
    }

    /**
     * Reached both for an AML referral with no attempts left and for the document-match failure
     * code.
     */
    private fun navigateToAddressManualReview() {
        findNavController()
            .navigate(
                ApplicationDocumentProcessingFragmentDirections
                    .actionApplicationDocumentProcessingFragmentToApplicationDocumentManualReviewFragment()
            )
    }

    private fun navigateToAddressMatchFailed() {
        showAddressRetry(
            R.string.application_verified_address_invalid_address_title,
            R.string.application_verified_address_invalid_address_message
        )
    }

    private fun navigateToAddressNameMatchFailed() {
        showAddressRetry(
            R.string.application_verified_address_invalid_name_title,
            R.string.application_verified_address_invalid_name_message
        )
    }

    /**
     * Shows the address-verified screen, then after 3500 ms navigates to next steps using the
     * success screen's directions. That action has to be valid from whichever destination is
     * current at that moment.
     */
    private fun navigateToAddressSuccessScreen() {

        findNavController()
            .navigate(
                ApplicationDocumentProcessingFragmentDirections
                    .actionApplicationDocumentProcessingFragmentToApplicationAddressVerifiedFragment()
            )

        binding.root.postDelayed({

            findNavController()
                .navigate(
                    ApplicationDocumentSuccessFragmentDirections
                        .actionApplicationDocumentSuccessFragmentToApplicationNextStepsFragment()
                )
        }, 3500)
    }

    /**
     * Every dead end passes through here. The message resource id becomes the limit screen's
     * argument, so each caller chooses the wording, such as retries exhausted or try later.
     */
    private fun navigateToCannotProgress(mainText: Int) {
        findNavController()
            .navigate(
                ApplicationDocumentProcessingFragmentDirections
                    .actionApplicationDocumentProcessingFragmentToApplicationDocumentLimitFragment(
                        mainText
                    )
            )
    }

    /**
     * Each ID retry dialog pops this screen on confirmation, returning to the previous destination
     * so a new capture can be made.
     */
    private fun navigateToIdDetailsError() {
        showRetryDialog(
            R.string.account_application_id_details_error_title,
            R.string.account_application_id_details_error_message
        ) {
            findNavController().popBackStack()
        }
    }

    private fun navigateToIdDocumentExpired() {
        showRetryDialog(
            R.string.account_application_id_expired_error_title,
            R.string.account_application_id_expired_error_message
        ) {
            findNavController().popBackStack()
        }
    }

    private fun navigateToIdDocumentUnknown() {
        showRetryDialog(
            R.string.account_application_id_unknown_error_title,
            R.string.account_application_id_unknown_error_message
        ) {
            findNavController().popBackStack()
        }
    }

    private fun navigateToIdNotVerified() {
        showRetryDialog(
            R.string.account_application_id_verify_error_title,
            R.string.account_application_id_verify_error_message
        ) {
            findNavController().popBackStack()
        }
    }

    private fun navigateToIdSystemError() {
        showRetryDialog(
            R.string.account_application_id_system_error_title,
            R.string.account_application_id_system_error_message
        ) {
            findNavController().popBackStack()
        }
    }

    /**
     * Shared by suspected-fraud ID results and invalid-token selfie results.
     */
    private fun navigateToSelfieIDMatchFail() {
        findNavController()
            .navigate(
                ApplicationDocumentProcessingFragmentDirections
                    .actionApplicationDocumentProcessingFragmentToApplicationFraudPotentialFragment()
            )
    }

    private fun navigateToSelfieTryLaterError() {
        navigateToCannotProgress(R.string.account_application_selfie_try_again_later_message)
    }

    /**
     * Called from onCreateView with viewLifecycleOwner, so the observers detach when the view is
     * destroyed and are added again when it is recreated. A newly added observer receives each
     * stream's latest value, so a result already stored in the shared view model is handled as
     * well. Statuses other than ERROR and SUCCESS are ignored.
     */
    @SuppressLint("LogNotTimber")
    private fun observeLiveData() {
        idvViewModel.idVerificationResult.observe(viewLifecycleOwner) { resource ->
            Log.i("PtsbPerformance","ID Network Upload/Processing Completed")
            when (resource.status) {
                // ERROR requires a non-null error and SUCCESS requires a non-null data wrapper;
                // either one missing fails on the !!.
                Resource.Status.ERROR -> {
                    // Handle error page
                    val error = resource.error!!
                    Log.w("Ptsb", error)
                    navigateToIdSystemError()
                }
                Resource.Status.SUCCESS -> {
                    // Handle success page
                    val data = resource.data!!.data
                    handleIdResponse(data)
                }
                else -> {}
            }
        }

        // Address transport errors show the ingestion-error retry dialog.
        idvViewModel.addressVerificationResult.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.ERROR -> {
                    // Handle error page
                    val error = resource.error!!
                    Log.w("Ptsb", error)
                    navigateToAddressIngestionError()
                }
                Resource.Status.SUCCESS -> {
                    // Handle success page
                    val data = resource.data!!.data
                    handleAddressResponse(data)
                }
                else -> {}
            }
        }

        // Selfie transport errors go to the try-later limit screen instead of a retry dialog.
        idvViewModel.selfieVerificationResult.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                Resource.Status.ERROR -> {
                    // Handle error page
                    val error = resource.error!!
                    Log.w("Ptsb", error)
                    navigateToSelfieTryLaterError()
                }
                Resource.Status.SUCCESS -> {
                    // Handle success page
                    val data = resource.data!!.data
                    handleSelfieResponse(data)
                }
                else -> {}
            }
        }
    }

    /**
     * Used for every address failure that allows a retry; confirming the dialog pops back to the
     * previous destination.
     */
    private fun showAddressRetry(
        @StringRes title: Int,
        @StringRes message: Int,
    ) {
        showRetryDialog(title, message) {
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        _binding = FragmentDocumentProcessingBinding.inflate(inflater, container, false)

        // An enabled callback with an empty body consumes every back press while the view exists,
        // so the user cannot leave during processing. Because it is tied to viewLifecycleOwner, it
        // is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Disable back button
                }
            },
        )
        binding.mainText.setText(args.mainText)

        observeLiveData()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not retained; any binding access after this
        // throws.
        _binding = null
    }
}
