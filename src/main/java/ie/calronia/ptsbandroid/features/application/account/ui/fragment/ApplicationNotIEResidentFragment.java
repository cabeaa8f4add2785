/*
 * Shows the screen for an applicant who is unable to proceed with the application. onCreateView
 * inflates the binding, tags the analytics step, and puts the support phone number into a
 * description whose link starts a call. It also registers a back handler that logs and navigates
 * up, and wires the exit button. The exit button reads the current ApplicationDraft to choose
 * between going straight home and showing an exit prompt. The binding exists only between
 * onCreateView and onDestroyView. onResume logs a screen view only when requireApplicationModel
 * returns true.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.databinding.FragmentNotIEResidentBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationNotIEResidentFragment extends ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationBaseFragment {
    /**
     * View binding, present only between onCreateView and onDestroyView.
     */
    private FragmentNotIEResidentBinding _binding;
    private String mSupportNumber;
    
    @NotNull()
    private final FragmentNotIEResidentBinding getBinding() {
        FragmentNotIEResidentBinding binding = _binding;
        Intrinsics.checkNotNull(binding);
        // Throws a NullPointerException rather than returning null when the view is not alive.
        return binding;
    }
    
    public ApplicationNotIEResidentFragment() {
        super();
    }
    
    @Override
    @Nullable()
    public android.view.View onCreateView(@NotNull()
    android.view.LayoutInflater inflater, @Nullable()
    android.view.ViewGroup container, @Nullable()
    android.os.Bundle savedInstanceState) {
        _binding = FragmentNotIEResidentBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROCEED);
        mSupportNumber = getString(R.string.account_application_book_appointment_phone_number);
        // The number is a format argument, so linkify on the next line finds it inside the
        // finished text.
        getBinding().tvDescription.setText(getString(R.string.account_application_cannot_proceed_description, mSupportNumber));
        TextViewUtils.linkify(getBinding().tvDescription);
        TextViewUtils.applyTextStyle(getBinding().tvDescription);
        // Tapping the support number in the description starts a call
        getBinding().tvDescription.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(String link) {
                ApplicationNotIEResidentFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_ONLINE_BOOKER);
                ApplicationNotIEResidentFragment.this.getPtsbActivity().callSupport(link);
            }
        });
        ComponentActivity activity = requireActivity();
        // Enabled from the start, so back is always consumed here; tying it to the view lifecycle
        // removes it when the view is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ApplicationNotIEResidentFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                FragmentKt.findNavController(ApplicationNotIEResidentFragment.this).navigateUp();
            }
        });
        getBinding().btnExitApplication.setOnClickListener(view -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
            ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
            // A missing current draft throws NullPointerException here instead of falling through
            // to either branch.
            Intrinsics.checkNotNull(draft);
            // Example: when canExitWithoutPrompt returns true the user goes home at once,
            // otherwise showExitFeature4Prompt asks first.
            if (draft.canExitWithoutPrompt()) {
                PtsbBaseActivity.navigateToHomeScreen(requireActivity());
            } else {
                showExitFeature4Prompt();
            }
        });
        // The return type allows null, but this path always returns the inflated root.
        return getBinding().getRoot();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // If requireApplicationModel returns false, no screen view is logged for this resume.
        if (requireApplicationModel()) {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            FragmentActivity activity = requireActivity();
            tracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROCEED, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
        }
    }
}
