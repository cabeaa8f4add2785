/*
 * Fetches account features HTML through AccountApplicationCmsViewModel, shows it in a WebView, and
 * on continue logs analytics and leaves the application flow. onCreateView inflates the binding,
 * wires the continue button, observes the view model's Resource stream and then starts the fetch.
 * LOADING shows the spinner, SUCCESS hands the HTML to displayWebView, and ERROR shows a dialog
 * that sends the user home. The binding is valid only between onCreateView and onDestroyView, and
 * view access goes through getBinding, which throws outside that window. The current
 * ApplicationDraft must exist when the view is created and when continue is tapped.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationAccountFeaturesBinding;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.documents.lookup.CmsRepository;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationCmsViewModel;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import java.util.Map;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the account features content loaded from the CMS and, on continue,
 * leaves the account application flow for the home or login screen.
 */
public final class ApplicationAccountFeaturesFragment extends ApplicationBaseFragment {

    /**
     * Non-null only while the view exists: set in onCreateView and cleared in onDestroyView.
     */
    @Nullable
    private ApplicationAccountFeaturesBinding _binding;
    /**
     * Holds the view model, created on the first getCmsViewModel call. It lives in the activity's
     * ViewModelStore, so fragments of the same activity share one instance and it outlives this
     * fragment's view.
     */
    private final Lazy cmsViewModelDelegate;

    public ApplicationAccountFeaturesFragment() {
        super();
        // Builds the view model with a new CmsRepository. The cast is unchecked because it returns
        // that type whatever modelClass is requested.
        class AccountApplicationCmsViewModelFactory implements ViewModelProvider.Factory {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                @SuppressWarnings("unchecked")
                T t = (T) new AccountApplicationCmsViewModel(new CmsRepository());
                return t;
            }
        }

        cmsViewModelDelegate =
                FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AccountApplicationCmsViewModel.class),
                        new Function0<ViewModelStore>() {
                            @Override
                            public ViewModelStore invoke() {
                                // Scopes the view model to the hosting activity rather than to
                                // this fragment; requireActivity throws if the fragment is not
                                // attached when the lazy value is first read.
                                ViewModelStore viewModelStore = requireActivity().getViewModelStore();
                                Intrinsics.checkExpressionValueIsNotNull(viewModelStore, "requireActivity().viewModelStore");
                                return viewModelStore;
                            }
                        },
                        new Function0<ViewModelProvider.Factory>() {
                            @Override
                            public AccountApplicationCmsViewModelFactory invoke() {
                                return new AccountApplicationCmsViewModelFactory();
                            }
                        });
    }


    /**
     * Display an alert dialog to the user while ensuring the necessary elements are visible or gone for this purpose
     */
    private void displayErrorAlert() {
        WebView webView = getBinding().accountFeaturesWebView;
        webView.setVisibility(View.VISIBLE);
        ProgressBar progressBar = getBinding().progressSpinner;
        progressBar.setVisibility(View.GONE);
        Button btnContinue = getBinding().btnContinue;
        btnContinue.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.account_application_cms_error_alert_title));
        builder.setMessage(getString(R.string.account_application_cms_error_alert_message));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                PtsbBaseActivity.navigateToHomeScreen(requireActivity());
            }
        });
        // With cancelling off, back presses and outside touches do not close the dialog, so the
        // user leaves it only through OK, which navigates to the home screen.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(requ\u2026                .create()");
        dialog.show();
    }

    /**
     * Displays a webview to render the given html content,
     * and once the page is visible shows the webview and the continue button and hides the spinner
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void displayWebView(String accountFeaturesHtmlData) {

        final WebView webView = getBinding().accountFeaturesWebView;
        final WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "settings");
        // Lets scripts in the CMS HTML run, while shouldOverrideUrlLoading below still blocks
        // every navigation away from the page.
        settings.setJavaScriptEnabled(true);

        // Relative links and resources in the HTML resolve against this base URL. The HTML is
        // passed as UTF-8, and no history URL is set.
        webView.loadDataWithBaseURL("https://www.bank.example/globalassets",
                accountFeaturesHtmlData, "text/html; charset=utf-8",
                "UTF-8", null);
        webView.setWebViewClient(new WebViewClient() {

            // The spinner is swapped for the content and the continue button only once the page
            // body is ready to be drawn, so a blank WebView is never shown.
            @Override
            public void onPageCommitVisible(@NonNull WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // This can run after onDestroyView has cleared the binding; it then does nothing.
                if (_binding == null) {
                    return;
                }
                WebView webView = getBinding().accountFeaturesWebView;
                Intrinsics.checkNotNullExpressionValue(webView, "binding.accountFeaturesWebView");
                webView.setVisibility(View.VISIBLE);
                ProgressBar progressBar = getBinding().progressSpinner;
                Intrinsics.checkNotNullExpressionValue(progressBar, "binding.progressSpinner");
                progressBar.setVisibility(View.GONE);
                Button btnContinue = getBinding().btnContinue;
                Intrinsics.checkNotNullExpressionValue(btnContinue, "binding.btnContinue");
                btnContinue.setVisibility(View.VISIBLE);
            }

            /**
            * Overrides the url loading to prevent any redirection from the current page to other pages via links or any webview based buttons.
             */
            @Override
            public boolean shouldOverrideUrlLoading(@NotNull WebView webView, @NotNull String str) {
                return true;
            }
        });
    }

    /**
     * Throws if called before onCreateView or after onDestroyView, which is why the late WebView
     * callback checks _binding before calling it.
     */
    private ApplicationAccountFeaturesBinding getBinding() {
        ApplicationAccountFeaturesBinding applicationAccountFeaturesBinding = _binding;
        Intrinsics.checkNotNull(applicationAccountFeaturesBinding);
        return applicationAccountFeaturesBinding;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = ApplicationAccountFeaturesBinding.inflate(layoutInflater, viewGroup, false);
        ApplicationDraft.Companion draftAccessor = ApplicationDraft.Companion;
        ApplicationDraft applicationDraft = draftAccessor.getCurrent();
        // getCurrent must return a draft here; the check throws if none is set.
        Intrinsics.checkNotNull(applicationDraft);
        // A draft with locked fields ends on the home screen in the click handler below, so the
        // button shows the done string instead of its layout text.
        if (applicationDraft.isFieldsLocked()) {
            Button continueButton = getBinding().btnContinue;
            Intrinsics.checkNotNullExpressionValue(continueButton, "binding.btnContinue");
            continueButton.setText(getString(R.string.done));
        }

        getApplicationViewModel().setNavigationEnabled(false);
        getBinding().btnContinue.setOnClickListener(new View.OnClickListener() {

            /**
             * After clicking on continue button,
             * it sets the corresponding analytic params and navigates to the home or login screen
             */
            public void onClick(View view) {
                // All three params go into the map returned by getAnalyticParams before
                // logAnalytics sends them, so the puts must come first. The booleans become text
                // through String.valueOf: a draft with locked fields that is not reviewed gives
                // CA_EXISTING_CUSTOMER "true" and CA_AML_COMPLIANT "false".
                setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ACCOUNT_FEATURES);
                Map<AnalyticsTracker.ParamKey, String> analyticParams = getAnalyticParams();
                AnalyticsTracker.ParamKey paramKey = AnalyticsTracker.ParamKey.CA_SELECT;
                String string = getString(AnalyticsTracker.ClickTarget.CA_SELECT_VIEW_ACCOUNT.getResId());
                Intrinsics.checkNotNullExpressionValue(string, "getString(AnalyticsManag\u2026ELECT_VIEW_ACCOUNT.resId)");
                analyticParams.put(paramKey, string);
                Map<AnalyticsTracker.ParamKey, String> analyticParams2 = getAnalyticParams();
                AnalyticsTracker.ParamKey paramKey2 = AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER;
                ApplicationDraft.Companion draftAccessor = ApplicationDraft.Companion;
                ApplicationDraft current = draftAccessor.getCurrent();
                Intrinsics.checkNotNull(current);
                analyticParams2.put(paramKey2, String.valueOf(current.isFieldsLocked()));
                Map<AnalyticsTracker.ParamKey, String> analyticParams3 = getAnalyticParams();
                AnalyticsTracker.ParamKey paramKey3 = AnalyticsTracker.ParamKey.CA_AML_COMPLIANT;
                ApplicationDraft current2 = draftAccessor.getCurrent();
                Intrinsics.checkNotNull(current2);
                analyticParams3.put(paramKey3, String.valueOf(current2.isReviewed()));
                logAnalytics();
                ApplicationDraft current3 = draftAccessor.getCurrent();
                Intrinsics.checkNotNull(current3);
                // Locked fields lead to the home screen and all other drafts to the login screen.
                // In both cases mActivity is finished afterwards, so it is removed from the back
                // stack.
                if (current3.isFieldsLocked()) {
                    PtsbBaseActivity.navigateToHomeScreen(requireActivity());
                } else {
                    PtsbBaseActivity.navigateToLoginScreen(requireActivity());
                }
                ApplicationAccountFeaturesFragment.this.mActivity.finish();
            }
        });
        // Uses the view lifecycle owner, so updates stop when the view is destroyed and each
        // recreated view gets its own observer. Statuses other than the three below are ignored.
        getCmsViewModel().getAccountFeaturesLiveData().observe(getViewLifecycleOwner(), new Observer<Resource<String>>() {

            public final void onChanged(Resource<String> resource) {
                Intrinsics.checkNotNullExpressionValue(resource, "it");
                Resource.Status status = resource.getStatus();
                if (status == Resource.Status.SUCCESS) {
                    String data = resource.getData();
                    // A SUCCESS resource must carry HTML; null data throws here.
                    Intrinsics.checkNotNull(data);
                    Intrinsics.checkNotNullExpressionValue(data, "it.data!!");
                    displayWebView(data);
                } else if (status == Resource.Status.ERROR) {
                    displayErrorAlert();
                } else if (status == Resource.Status.LOADING) {
                    // While loading, only the spinner is visible. The WebView and the continue
                    // button stay hidden until onPageCommitVisible shows them.
                    WebView webView = getBinding().accountFeaturesWebView;
                    Intrinsics.checkNotNullExpressionValue(webView, "binding.accountFeaturesWebView");
                    webView.setVisibility(View.GONE);
                    ProgressBar progressBar = getBinding().progressSpinner;
                    Intrinsics.checkNotNullExpressionValue(progressBar, "binding.progressSpinner");
                    progressBar.setVisibility(View.VISIBLE);
                    Button continueButton = getBinding().btnContinue;
                    Intrinsics.checkNotNullExpressionValue(continueButton, "binding.btnContinue");
                    continueButton.setVisibility(View.GONE);
                }
            }
        });
        // The fetch starts after the observer is attached, so every state it publishes is seen.
        // Each new view creation fetches again.
        getCmsViewModel().fetchAccountFeaturesHtml();
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the old views be collected while the fragment instance itself is kept, for example
        // on the back stack.
        _binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analyticsManager = AnalyticsTracker.INSTANCE;
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // Logs a screen view on every resume, including returns from another screen or from the
        // background.
        analyticsManager.logScreenView(requireActivity, AnalyticsTracker.ScreenName.CA_ACCOUNT_FEATURES, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
    }

    private AccountApplicationCmsViewModel getCmsViewModel() {
        return (AccountApplicationCmsViewModel) cmsViewModelDelegate.getValue();
    }
}
