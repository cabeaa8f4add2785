/*
 * Shows the screen that lists what a customer needs before starting an account application, and
 * sends taps from it to analytics and navigation. onCreateView inflates the binding, records the
 * requirements step, and wires the back press, the no-documents button and the start button; each
 * logs its selection before acting. The binding exists only between onCreateView and
 * onDestroyView. Starting ensures an auth provider is set, then moves to the next-steps screen
 * with the default START stage.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import app.repo.dp.BaseDPRepository
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.databinding.WhatsNewBinding

/**
 * Fragment for the screen that tells the customer what they need before starting
 * an account application.
 */
class ApplicationWhatsNewFragment: ApplicationBaseFragment() {

    private var _binding : WhatsNewBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the view is used before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    private val NO_DOCUMENTS_TAG = "NO_DOCUMENTS_DIALOG_TAG"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WhatsNewBinding.inflate(inflater, container, false)
        setAnalyticsStep(ClickTarget.CA_STEP_REQUIREMENTS)

        // Bound to viewLifecycleOwner, so the callback is removed with the view; it takes over the
        // back press so the back selection is logged before navigating up.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    logAnalyticsSelection(ClickTarget.CA_SELECT_BACK)
                    findNavController().navigateUp()
                }
            }
        )

        binding.noDocumentsButton.setOnClickListener {
            logAnalyticsSelection(ClickTarget.CA_SELECT_NO_DOCUMENTS)

            val dialog = ApplicationNoDocumentsFragment()
            // Shown on the activity's fragment manager under NO_DOCUMENTS_TAG rather than this
            // fragment's child manager.
            dialog.show(
                requireActivity().supportFragmentManager,
                NO_DOCUMENTS_TAG
            )
        }

        binding.startButton.setOnClickListener {
            logAnalyticsSelection(ClickTarget.CA_SELECT_START_APPL)

            // Only sets the provider when none is chosen, so an existing provider is left
            // unchanged.
            if (BaseDPRepository.getAuthProvider() == null) {
                BaseDPRepository.switchAuthProvider(
                    BaseDPRepository.AuthProvider.DP_AUTH_USER_SYSTEM
                )
            }

            // No argument is passed, so nextStage takes its default of START.
            findNavController().navigate(
                ApplicationWhatsNewFragmentDirections.actionApplicationWhatsNewFragmentToApplicationNextStepsFragment()
            )
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Logged in onResume, so the screen view is recorded again each time the screen returns to
        // the foreground.
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            ScreenName.CA_REQUIREMENTS,
            ScreenClass.PRODUCT_APPLICATION
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so views from the destroyed layout are not kept.
        _binding = null
    }
}
