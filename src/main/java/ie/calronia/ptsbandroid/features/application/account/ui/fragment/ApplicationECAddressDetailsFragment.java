/*
 * Shows the main applicant's home address and residing-from date from the current application
 * draft, then sends the user on according to a residency answer. onCreateView inflates the
 * binding, records analytics parameters, installs a back handler and wires the continue button.
 * onResume refills the address fields from the draft each time the screen comes back and logs a
 * screen view. The binding exists only between onCreateView and onDestroyView, and getBinding
 * throws outside that window.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.databinding.ApplicationEcAddressDetailsBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;

import com.nearform.ptsb.R;

import java.util.Objects;

/**
 * Review screen for the home address of getMainApplicant on the current draft. The residency
 * answer decides the next screen.
 */
public final class ApplicationECAddressDetailsFragment extends ApplicationBaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no reference to a
     * destroyed view.
     */
    private ApplicationEcAddressDetailsBinding _binding;

    /**
     * Throws NullPointerException before onCreateView or after onDestroyView, so use of a stale
     * view fails at once.
     */
    private ApplicationEcAddressDetailsBinding getBinding() {
        return Objects.requireNonNull(_binding);
    }

    /**
     * Throws if there is no current draft. The date goes through ApplicationDraft formatDate and
     * is not shown raw.
     */
    private void bindDataToFields() {
        final ApplicationDraft draft = Objects.requireNonNull(ApplicationDraft.Companion.getCurrent());
        getBinding().tvEcAddress.setText(draft.getMainApplicant().getHomeAddress().toFormattedString());
        getBinding().tvEcAddressSince.setText(ApplicationDraft.Companion.formatDate(draft.getMainApplicant().getHomeAddress().getResidingFromDate()));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        _binding = ApplicationEcAddressDetailsBinding.inflate(inflater, container, false);

        // Marks this as the address-details step and records the applicant as an existing
        // customer. The draft's reviewed flag is stored as the string "true" or "false", which
        // also requires a current draft.
        setAnalyticsStep(ClickTarget.CA_STEP_ADDRESS_DETAILS);
        getAnalyticParams().put(ParamKey.CA_EXISTING_CUSTOMER, "true");
        getAnalyticParams().put(ParamKey.CA_AML_COMPLIANT, String.valueOf(Objects.requireNonNull(ApplicationDraft.Companion.getCurrent()).isReviewed()));

        // Tied to the view lifecycle owner, so a recreated view registers a fresh callback and the
        // old one is dropped. Passing true enables it at once, so system back logs the selection
        // and then navigates up.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logAnalyticsSelection(ClickTarget.CA_SELECT_BACK);
                androidx.navigation.fragment.NavHostFragment.findNavController(ApplicationECAddressDetailsFragment.this).navigateUp();
            }
        });

        // The lambdas below capture this local binding rather than calling getBinding when they
        // fire.
        final ApplicationEcAddressDetailsBinding binding = getBinding();
        // Continue becomes available once the residency question has been answered
        binding.vLivingInIreland.setAnswerChangeListener((view, answer) -> binding.btnContinue.setEnabled(true));
        TextViewUtils.applyTextStyle(binding.tvEcAddressDetailsPleaseReview);
        binding.btnContinue.setOnClickListener(v -> {
            logAnalyticsSelection(ClickTarget.CA_SELECT_CONTINUE);
            // An answer of true leads to contact details and false leads to the not-resident
            // screen.
            if (binding.vLivingInIreland.getAnswer()) {
                androidx.navigation.fragment.NavHostFragment.findNavController(ApplicationECAddressDetailsFragment.this)
                        .navigate(R.id.action_applicationEcAddressDetailsFragment_to_applicationEcContactDetailsFragment);
            } else {
                androidx.navigation.fragment.NavHostFragment.findNavController(ApplicationECAddressDetailsFragment.this)
                        .navigate(R.id.action_applicationEcAddressDetailsFragment_to_applicationNotIEResidentFragment);
            }
        });
        return getBinding().getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the fields are re-read from the draft
        // when the user returns with back.
        bindDataToFields();
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.CA_ADDRESS_DETAILS, ScreenClass.PRODUCT_APPLICATION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }
}
