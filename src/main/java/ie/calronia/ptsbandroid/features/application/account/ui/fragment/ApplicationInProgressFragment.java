/*
 * Shows the screen telling the user an account application is already in progress; its only exit
 * leads to the app's home screen. The header is built on each view creation from a format-string
 * resource and the optional headerText navigation argument. When that argument is null, the
 * layout's own header stays. Exit and back both log the exit-application selection and call
 * PtsbBaseActivity.navigateToHomeScreen, and each resume logs the screen view.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavArgsLazy;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationInProgressBinding;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * A fragment class to show Application In progress screen
 */
public final class ApplicationInProgressFragment extends ApplicationBaseFragment {
    /**
     * Holds the layout only between onCreateView and onDestroyView.
     */
    private ApplicationInProgressBinding _binding;
    /**
     * Parsed from the fragment's arguments on the first getArgs call and then cached; missing
     * arguments throw IllegalStateException at that point.
     */
    private final NavArgsLazy args = new NavArgsLazy(Reflection.getOrCreateKotlinClass(ApplicationInProgressFragmentArgs.class), new Function0<Bundle>() {
        @Override
        public Bundle invoke() {
            Bundle arguments = getArguments();
            if (arguments == null) {
                throw new IllegalStateException("Fragment " + ApplicationInProgressFragment.this + " has null arguments");
            }
            return arguments;
        }
    });

    /**
     * Valid only while the view exists; after onDestroyView the null check throws.
     */
    private ApplicationInProgressBinding getBinding() {
        ApplicationInProgressBinding binding = this._binding;
        if (binding == null) {
            Intrinsics.checkNotNull(binding);
        }
        return this._binding;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationInProgressBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_APPLICATION_IN_PROGRESS);
        // A null headerText leaves the header text defined by the layout.
        if (this.getArgs().getHeaderText() != null) {
            TextView tvHeader = this.getBinding().tvHeader;
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String title = this.getString(R.string.account_application_in_progress_title);
            // headerText fills the first format specifier of the title resource. String.format
            // uses the default locale here and ignores arguments beyond the specifiers present.
            String formatted = String.format(title, Arrays.copyOf(new Object[]{this.getArgs().getHeaderText()}, 1));
            String headerText = formatted;
            tvHeader.setText(headerText);
        }

        this.getBinding().btnExit.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
                // Leaving is handed to the base activity with the current activity, rather than to
                // this fragment's navigation controller.
                PtsbBaseActivity.navigateToHomeScreen(requireActivity());
            }
        }));
        FragmentActivity activity = this.requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        // Registered against the view's lifecycle, so it is removed when the view is destroyed
        // and added again with each new view. Back behaves exactly like Exit: it
        // logs the exit selection and goes home.
        OnBackPressedDispatcherKt.addCallback(dispatcher, getViewLifecycleOwner(), true, new Function1<OnBackPressedCallback, Unit>() {
            @Override
            public Unit invoke(OnBackPressedCallback callback) {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
                PtsbBaseActivity.navigateToHomeScreen(requireActivity());
                return Unit.INSTANCE;
            }
        });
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
        FragmentActivity activity = this.requireActivity();
        // Logged on every resume, including a return from the background.
        tracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_APPLICATION_IN_PROGRESS, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }

    /**
     * The first call parses the Bundle; later calls return the cached instance.
     */
    private ApplicationInProgressFragmentArgs getArgs() {
        return (ApplicationInProgressFragmentArgs) this.args.getValue();
    }
}
