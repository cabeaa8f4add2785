/*
 * Shows the screen for a submitted document that needs a manual check before the application can
 * continue. onCreateView inflates the binding, records the analytics step and installs a back
 * handler. That handler logs the back selection and calls showExitFeature4Saved instead of popping
 * the navigation stack. The continue button logs its own selection and navigates to the next steps
 * screen with the ADDITIONAL stage. The binding exists only between onCreateView and
 * onDestroyView, and onResume logs a screen view on each return to the foreground.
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
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationDocumentManualReviewBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationDocumentManualReviewFragment extends ApplicationBaseFragment {
    /**
     * This is non-null only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private ApplicationDocumentManualReviewBinding _binding;

    private final ApplicationDocumentManualReviewBinding getBinding() {
        ApplicationDocumentManualReviewBinding applicationDocumentManualReviewBinding = this._binding;
        // Throws if the view has not been created or has already been destroyed, which stops
        // listeners from touching stale views.
        Intrinsics.checkNotNull(applicationDocumentManualReviewBinding);
        return applicationDocumentManualReviewBinding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationDocumentManualReviewBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_DOC_TO_BE_REVIEWED);
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        // The callback is enabled from the start, so back never simply pops this screen; it always
        // goes through showExitFeature4Saved after logging.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ApplicationDocumentManualReviewFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                ApplicationDocumentManualReviewFragment.this.showExitFeature4Saved();
            }
        };
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Registering against the view lifecycle removes the callback with the view, so recreating
        // the view does not leave an earlier callback registered.
        onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback);
        getBinding().btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ApplicationDocumentManualReviewFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE);
                // The ADDITIONAL stage tells the next steps screen which stage to show; the action
                // object carries it as a navigation argument.
                NavDirections action = ApplicationDocumentManualReviewFragmentDirections.Companion.actionApplicationDocumentManualReviewFragmentToApplicationNextStepsFragment(ApplicationNextStepsFragment.NextStage.ADDITIONAL);
                // The navigation controller is looked up from this fragment at click time, not
                // stored, so the lookup always uses the fragment's current host.
                FragmentKt.findNavController(ApplicationDocumentManualReviewFragment.this).navigate(action);
            }
        });
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped to release the destroyed
        // view tree.
        this._binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
        FragmentActivity activity = requireActivity();
        // This runs on every resume, so each return to this screen logs another screen view.
        analyticsTracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_DOC_TO_BE_REVIEWED, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }
}
