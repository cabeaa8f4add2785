/*
 * Shows the final success screen of the application flow, filling its two fields from
 * applicationViewModel when the view is created and releasing the binding in onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import ie.calronia.ptsbandroid.databinding.ApplicationSuccessBinding
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

/**
 * The account is open: its IBAN and the Open24 number the submission gave (kept by the
 * application view model). Done, or back, goes home.
 */
class ApplicationSuccessFragment : ApplicationBaseFragment() {

    private var _binding: ApplicationSuccessBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ApplicationSuccessBinding.inflate(inflater, container, false)
        binding.tvIban.text = applicationViewModel.getIbanNumber()
        // The Open24 field is filled from getCurrentApplicationId, so it shows whatever the view
        // model holds as the current application id.
        binding.tvOpen24Number.text = applicationViewModel.getCurrentApplicationId()
        binding.btnDone.setOnClickListener { PtsbBaseActivity.navigateToHomeScreen(requireActivity()) }
        // The back callback is tied to the view's lifecycle and sends the user home like Done, so
        // back cannot return into the completed flow.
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
