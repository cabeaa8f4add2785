/*
 * Shows the screen for an applicant who gives no biometric consent. onCreateView inflates the
 * binding and tags the analytics step. It then writes the support phone number into a description
 * whose link starts a call, registers a back handler and routes the exit button to a confirmation
 * prompt. The binding exists only between onCreateView and onDestroyView, and getBinding fails
 * outside that window. onResume logs a screen view on every resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.databinding.FragmentNoBiometricConsentBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationNoBiometricConsentFragment extends ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationBaseFragment {
    /**
     * Holds the view binding while the view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private FragmentNoBiometricConsentBinding _binding;
    /**
     * Read again on each view creation and inserted into the description text.
     */
    private String mSupportNumber;
    
    @NotNull()
    private final FragmentNoBiometricConsentBinding getBinding() {
        FragmentNoBiometricConsentBinding binding = _binding;
        // Throws a NullPointerException when called outside the view's lifetime instead of
        // returning null.
        Intrinsics.checkNotNull(binding);
        return binding;
    }
    
    public ApplicationNoBiometricConsentFragment() {
        super();
    }
    
    @Override
    @NotNull()
    public android.view.View onCreateView(@NotNull()
    android.view.LayoutInflater inflater, @Nullable()
    android.view.ViewGroup container, @Nullable()
    android.os.Bundle savedInstanceState) {
        _binding = FragmentNoBiometricConsentBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_NO_BIOMETRIC_CONSENT);
        mSupportNumber = getString(R.string.account_application_book_appointment_phone_number);
        // The number is a format argument of the string resource, so the same digits appear in the
        // text that linkify scans next.
        getBinding().tvNoConsentDesc.setText(getString(R.string.account_application_no_biometric_consent_description, mSupportNumber));
        // Order matters: the text must be set before linkify finds links in it, and the movement
        // method is set last so taps on those links reach onLinkClick.
        TextViewUtils.linkify(getBinding().tvNoConsentDesc);
        TextViewUtils.applyTextStyle(getBinding().tvNoConsentDesc);
        // Tapping the support number in the description starts a call
        getBinding().tvNoConsentDesc.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(String link) {
                ApplicationNoBiometricConsentFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_ONLINE_BOOKER);
                // The tapped link's string goes straight to callSupport, with the selection logged
                // first.
                ApplicationNoBiometricConsentFragment.this.getPtsbActivity().callSupport(link);
            }
        });
        ComponentActivity activity = requireActivity();
        // Registered against the fragment's view, so the callback lives as long as the view.
        // Back is always consumed here, and the selection is logged before
        // navigating.
        activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ApplicationNoBiometricConsentFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                FragmentKt.findNavController(ApplicationNoBiometricConsentFragment.this).navigateUp();
            }
        });
        // Exit never leaves directly here; the consent prompt decides what happens after the
        // selection is logged.
        getBinding().btnExitApplication.setOnClickListener(view -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
            showExitNoBiometricConsentPrompt();
        });
        return getBinding().getRoot();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view hierarchy is released; getBinding throws from
        // this point until the next onCreateView.
        _binding = null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        FragmentActivity activity = requireActivity();
        // Runs on every resume, so returning from the phone dialer logs another screen view.
        tracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_NO_BIOMETRIC_CONSENT, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }
}
