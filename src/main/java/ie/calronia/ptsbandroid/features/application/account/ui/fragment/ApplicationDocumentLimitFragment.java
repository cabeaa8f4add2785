/*
 * Shows the screen for an application that cannot progress after too many attempts, with its
 * message taken from a string resource id in the navigation arguments. onCreateView inflates the
 * binding and records the analytics step. It then installs a back handler and fills the message,
 * making it linkified and styled, with a tap on a link sent to the activity's support call. Back
 * and the exit button both log an analytics selection and leave for the home screen instead of
 * returning to earlier steps. The binding exists only between onCreateView and onDestroyView, and
 * onResume logs a screen view each time the screen returns to the foreground.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavArgsLazy;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.databinding.ApplicationDocumentLimitBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ApplicationDocumentLimitFragment extends ApplicationBaseFragment {
    /**
     * This is non-null only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private ApplicationDocumentLimitBinding _binding;
    /**
     * The arguments are read lazily from the fragment's Bundle on first access through getArgs, so
     * that access must come after arguments are attached. The provider throws
     * IllegalStateException if the Bundle is null.
     */
    private final NavArgsLazy<ApplicationDocumentLimitFragmentArgs> argsDelegate = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(ApplicationDocumentLimitFragmentArgs.class), new ApplicationDocumentLimitFragmentArgumentsProvider(this));

    private final ApplicationDocumentLimitBinding getBinding() {
        ApplicationDocumentLimitBinding applicationDocumentLimitBinding = this._binding;
        // Throws if called before onCreateView or after onDestroyView, which keeps stale view
        // references from being used.
        Intrinsics.checkNotNull(applicationDocumentLimitBinding);
        return applicationDocumentLimitBinding;
    }

    private final ApplicationDocumentLimitFragmentArgs getArgs() {
        return (ApplicationDocumentLimitFragmentArgs) this.argsDelegate.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationDocumentLimitBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROGRESS_MAX_ATTEMPTS);
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        // The callback is enabled from the start (true), so the system back action is always
        // intercepted here rather than popping the navigation stack; it logs a back selection and
        // then goes home.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ApplicationDocumentLimitFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                PtsbBaseActivity.navigateToHomeScreen(ApplicationDocumentLimitFragment.this.requireActivity());
            }
        };
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Binding the callback to the view lifecycle removes it when the view is destroyed, so a
        // recreated view does not leave an earlier callback still registered.
        onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback);
        // mainText is a string resource id, so the int overload of setText resolves it. When the
        // argument was absent it is the out-of-retries message.
        getBinding().tvText.setText(getArgs().getMainText());
        TextView textView = getBinding().tvText;
        // Linkify and styling run after setText, so they work on the message just set rather than
        // on the layout's placeholder text.
        TextViewUtils.linkify(textView);
        TextView textView2 = getBinding().tvText;
        TextViewUtils.applyTextStyle(textView2);
        TextView textView3 = getBinding().tvText;
        // Link taps go to the activity's callSupport with the tapped link string, in place of
        // default link handling.
        textView3.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(String link) {
                ApplicationDocumentLimitFragment.this.getPtsbActivity().callSupport(link);
            }
        });
        // Exit takes the same home-screen route as back but logs a separate selection, so
        // analytics can tell the two apart.
        getBinding().btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ApplicationDocumentLimitFragment.this.logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);
                PtsbBaseActivity.navigateToHomeScreen(ApplicationDocumentLimitFragment.this.requireActivity());
            }
        });
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so dropping the binding stops it from holding the
        // destroyed view tree.
        this._binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
        FragmentActivity activity = requireActivity();
        // This runs on every resume, so coming back to this screen from elsewhere logs another
        // screen view.
        analyticsTracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROGRESS_MAX_ATTEMPTS, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }
}
