/*
 * Handles the opening step of the account application, where the user says whether they are new or
 * existing. Three options are wired in onCreateView: a new customer goes to the create or resume
 * screen, a user with a number is sent to MainActivity to log in, and a user without their number
 * goes to the can't-login screen. Back leaves the flow for the home screen, and a screen view is
 * logged on every resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.databinding.FragmentApplicationWelcomeCustomerBinding;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationWelcomeCustomerFragment extends ApplicationBaseFragment {
    /**
     * Null outside the view lifecycle: set in onCreateView and cleared in onDestroyView.
     */
    private FragmentApplicationWelcomeCustomerBinding _binding;

    /**
     * Fails with an exception rather than returning null if the view is not currently created.
     */
    private final FragmentApplicationWelcomeCustomerBinding getBinding() {
        FragmentApplicationWelcomeCustomerBinding fragmentApplicationWelcomeCustomerBinding = _binding;
        Intrinsics.checkNotNull(fragmentApplicationWelcomeCustomerBinding);
        return fragmentApplicationWelcomeCustomerBinding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        _binding = FragmentApplicationWelcomeCustomerBinding.inflate(inflater, container, false);

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_NEW_EXISTING_CUSTOMER);

        // Back does not pop the navigation stack here; it sends the user to the home screen
        // through the inherited mActivity.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                PtsbBaseActivity.navigateToHomeScreen(mActivity);
            }
        };

        // Tied to the view lifecycle owner so the callback is removed with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                onBackPressedCallback
        );

        getBinding().newCustomerOption.setOnClickListener(v -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_NEW_TO_PTSB);
            FragmentKt.findNavController(ApplicationWelcomeCustomerFragment.this).navigate(
                    ApplicationWelcomeCustomerFragmentDirections.Companion.actionApplicationWelcomeCustomerFragmentToApplicationCreateResumeFragment()
            );
        });

        // Only the not-signed-in branch starts the login screen; when already signed in, the tap
        // only writes an error log and the user stays on this screen.
        getBinding().haveO24NumberOption.setOnClickListener(v -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_HAVE_O24_NUMBER);
            // Not signed in
            if (!APIService.isLoggedIn()) {
                // Start the main activity
                Intent loginIntent = new Intent(PtsbApplication.getInstance(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // finished and receives this intent.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Passes the calling activity's class name and a redirect flag as extras for
                // MainActivity.
                loginIntent.putExtra("calling_activity_name", ApplicationActivity.class.getName());
                loginIntent.putExtra("login_redirect", true);
                startActivity(loginIntent);
            } else {
                Logger.error("Ptsb", "Unexpected condition - user not logged-in!");
            }
        });

        getBinding().unknownO24NumberOption.setOnClickListener(v -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_O24_NUMBER_UNKNOWN);
            FragmentKt.findNavController(ApplicationWelcomeCustomerFragment.this).navigate(
                    ApplicationWelcomeCustomerFragmentDirections.Companion.actionApplicationWelcomeCustomerFragmentToApplicationCantLoginFragment()
            );
        });

        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the login screen, so the screen view can
        // be logged more than once per visit.
        AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                AnalyticsTracker.ScreenName.CA_NEW_EXISTING_CUSTOMER,
                AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
        );
    }

}
