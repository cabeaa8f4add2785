/*
 * Shows the applicant's names, gender and date of birth from the current application draft for
 * review, and moves on to the address-details screen on continue. It follows the same lifecycle as
 * the address screen. The binding is created in onCreateView and cleared in onDestroyView, fields
 * are refilled from the draft in onResume, and a screen view is logged there.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.databinding.ApplicationEcPersonalDetailsBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;

import java.util.Objects;

public final class ApplicationECPersonalDetailsFragment extends ApplicationBaseFragment {

    private ApplicationEcPersonalDetailsBinding _binding;

    /**
     * Throws NullPointerException if no view exists, before onCreateView or after onDestroyView.
     */
    private ApplicationEcPersonalDetailsBinding getBinding() {
        return Objects.requireNonNull(_binding);
    }

    /**
     * Throws if there is no current draft. Each value is set as the draft returns it, with no
     * formatting here.
     */
    private void bindDataToFields() {
        final ApplicationDraft draft = Objects.requireNonNull(ApplicationDraft.Companion.getCurrent());
        getBinding().tvEcPersonalTitle.setText(draft.getPreferredName());
        getBinding().tvEcPersonalFirstname.setText(draft.getFirstName());
        getBinding().tvEcPersonalMiddlename.setText(draft.getMiddleName());
        getBinding().tvEcPersonalLastname.setText(draft.getLastName());
        getBinding().tvEcPersonalGender.setText(draft.getGenderType());
        getBinding().tvEcPersonalDob.setText(draft.getDateOfBirth());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        _binding = ApplicationEcPersonalDetailsBinding.inflate(inflater, container, false);

        // Marks this as the personal-details step. The reviewed flag is stored as "true" or
        // "false".
        setAnalyticsStep(ClickTarget.CA_STEP_PERSONAL_DETAILS);
        getAnalyticParams().put(ParamKey.CA_EXISTING_CUSTOMER, "true");
        getAnalyticParams().put(ParamKey.CA_AML_COMPLIANT, String.valueOf(Objects.requireNonNull(ApplicationDraft.Companion.getCurrent()).isReviewed()));

        // Scoped to the view lifecycle, so each recreated view gets its own callback. Back logs
        // the selection and then navigates up.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logAnalyticsSelection(ClickTarget.CA_SELECT_BACK);
                androidx.navigation.fragment.NavHostFragment.findNavController(ApplicationECPersonalDetailsFragment.this).navigateUp();
            }
        });

        TextViewUtils.applyTextStyle(getBinding().tvEcPersonalDetailsSubheader);
        // Continue needs no answer here and always goes to the address-details screen.
        getBinding().btnContinue.setOnClickListener(v -> {
            logAnalyticsSelection(ClickTarget.CA_SELECT_CONTINUE);
            androidx.navigation.fragment.NavHostFragment.findNavController(ApplicationECPersonalDetailsFragment.this).navigate(R.id.action_applicationEcPersonalDetailsFragment_to_applicationEcAddressDetailsFragment);
        });

        return getBinding().getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up draft changes when the user comes back from later steps.
        bindDataToFields();
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.CA_PERSONAL_DETAILS, ScreenClass.PRODUCT_APPLICATION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }
}
