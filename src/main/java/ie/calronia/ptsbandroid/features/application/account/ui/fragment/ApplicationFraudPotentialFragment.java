/*
 * Shows the account-application screen for a document issue that stops the application; its only
 * way forward is to leave the flow. Exit logs the selection and finishes the host activity. Back
 * first logs a back selection, then runs the same Exit handler. The body text comes from the
 * mainText navigation argument, read lazily through ApplicationFraudPotentialFragmentArgs, and it
 * replaces the layout's text only when non-empty.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavArgsLazy;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationFraudPotentialBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * A fragment class to show Application fraud potential
 */
public final class ApplicationFraudPotentialFragment extends ApplicationBaseFragment {
    /**
     * Holds the layout only between onCreateView and onDestroyView.
     */
    private ApplicationFraudPotentialBinding _binding;
    /**
     * Parsed from the fragment's arguments on the first getArgs call and cached afterwards; a
     * fragment started without arguments throws IllegalStateException at that point.
     */
    private final NavArgsLazy args = new NavArgsLazy(Reflection.getOrCreateKotlinClass(ApplicationFraudPotentialFragmentArgs.class), new Function0<Bundle>() {
        @Override
        public Bundle invoke() {
            Bundle arguments = getArguments();
            if (arguments == null) {
                throw new IllegalStateException("Fragment " + ApplicationFraudPotentialFragment.this + " has null arguments");
            }
            return arguments;
        }
    });

    private final ApplicationFraudPotentialBinding getBinding() {
        ApplicationFraudPotentialBinding binding = this._binding;
        // Throws when no view exists, for example after onDestroyView.
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationFraudPotentialBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROGRESS_DOCUMENT_ISSUE);

        FragmentActivity activity = requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        LifecycleOwner owner = getViewLifecycleOwner();
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            public void handleOnBackPressed() {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                // callOnClick runs the Exit listener, so one back press logs both CA_SELECT_BACK
                // and CA_SELECT_EXIT_APPLICATION and then finishes the activity.
                getBinding().btnExit.callOnClick();
            }
        };
        dispatcher.addCallback(owner, backPressedCallback);

        getBinding().btnExit.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
                // Finishes the whole hosting activity rather than popping back within the
                // navigation graph.
                requireActivity().finish();
            }
        }));
        CharSequence mainText = getArgs().getMainText();
        // The empty string is the argument's default, so an absent argument leaves the layout's
        // own text in place.
        if (!(mainText == null || mainText.length() == 0)) {
            getBinding().tvMainText.setText(getArgs().getMainText());
        }
        return getBinding().getRoot();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the fragment holds no reference to the destroyed view.
        this._binding = null;
    }

    public void onResume() {
        super.onResume();
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        FragmentActivity activity = requireActivity();
        // Logged on every resume, including a return from the background.
        tracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROGRESS_DOCUMENT_ISSUE, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }

    private final ApplicationFraudPotentialFragmentArgs getArgs() {
        return (ApplicationFraudPotentialFragmentArgs) this.args.getValue();
    }
}
