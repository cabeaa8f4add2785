/*
 * Shows the final screen for a submitted application that opened no account, choosing a title and
 * message from the Result argument and an optional errorText. The view binding exists only between
 * onCreateView and onDestroyView. Both the Done button and the system back action go to the home
 * screen instead of popping back into the application flow.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.databinding.ApplicationResultBinding
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

/**
 * The end of a submitted application that opened no account: unsuccessful, referred for review,
 * or refused with the bank's message (errorText). Done, or back, goes home.
 */
class ApplicationResultFragment : ApplicationBaseFragment() {

    /**
     * Stored as a Serializable under "result" in the arguments, and the when below must cover
     * every value.
     */
    enum class Result { UNSUCCESSFUL, REFERRED, ERROR }

    private var _binding: ApplicationResultBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ApplicationResultBinding.inflate(inflater, container, false)
        // A missing or null "result" falls back to UNSUCCESSFUL, but requireArguments throws if
        // the fragment has no arguments bundle at all.
        val result = requireArguments().getSerializable("result") as Result? ?: Result.UNSUCCESSFUL
        val errorText = requireArguments().getString("errorText")
        when (result) {
            Result.REFERRED -> {
                binding.tvResultTitle.setText(R.string.account_application_result_referred_title)
                binding.tvResultMessage.setText(R.string.account_application_result_referred_message)
            }
            Result.ERROR -> {
                binding.tvResultTitle.setText(R.string.account_application_result_error_title)
                // For ERROR, a null or empty errorText shows the generic unsuccessful message
                // under the error title.
                binding.tvResultMessage.text =
                    if (errorText.isNullOrEmpty()) getString(R.string.account_application_result_unsuccessful_message) else errorText
            }
            Result.UNSUCCESSFUL -> {
                binding.tvResultTitle.setText(R.string.account_application_result_unsuccessful_title)
                binding.tvResultMessage.setText(R.string.account_application_result_unsuccessful_message)
            }
        }
        binding.btnDone.setOnClickListener { PtsbBaseActivity.navigateToHomeScreen(requireActivity()) }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                PtsbBaseActivity.navigateToHomeScreen(requireActivity())
            }
        })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
