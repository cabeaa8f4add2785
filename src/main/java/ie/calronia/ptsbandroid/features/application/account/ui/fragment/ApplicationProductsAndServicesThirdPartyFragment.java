/*
 * Drives the third-party consent step: a single yes/no field whose answer is stored as
 * thirdPartyConsent on the shared current ApplicationDraft. The answer listener writes each change
 * straight to the draft and enables continue. onResume restores the field from the draft, and a
 * draft that already holds an answer enables continue when the view is created. Continue copies
 * the field into the draft, logs analytics and always goes to terms and conditions, while back
 * logs analytics and pops the stack.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.base.view.PtsbTextView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.databinding.FragmentApplicationProductsAndServicesThirdPartyBinding;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationProductsAndServicesThirdPartyFragment
        extends ApplicationBaseFragment {

    /**
     * Holds the inflated views between onCreateView and onDestroyView.
     */
    private FragmentApplicationProductsAndServicesThirdPartyBinding _binding;

    /**
     * Throws when used outside the view's lifetime, while _binding is null.
     */
    private FragmentApplicationProductsAndServicesThirdPartyBinding getBinding() {
        FragmentApplicationProductsAndServicesThirdPartyBinding binding = _binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed views are not kept; a later onCreateView inflates a fresh
        // binding.
        _binding = null;
    }

    private void initToggles() {
        // Sets up no toggles. It only enables continue when the draft already holds a yes or no
        // answer, and otherwise leaves the button as it is.
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(draft);
        if (draft.getThirdPartyConsent() != null) {
            Button button = getBinding().btnProdNServContinue;
            Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
            button.setEnabled(true);
        }

    }

    /**
     * Writes the field's answer into the draft, null when nothing is selected; throws if no draft
     * is current.
     */
    public void bindDataFromFields() {
        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(current);
        current.setThirdPartyConsent(
                getBinding().vHowToReceive.getAnswer());
    }

    public void bindDataToFields() {
        // Restores the field from the stored consent, which may be null.
        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(current);
        getBinding().vHowToReceive.setAnswer(current.getThirdPartyConsent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the screen view on each resume.
        AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                ScreenName.CA_THIRD_PARTY_CONSENT,
                ScreenClass.PRODUCT_APPLICATION);
        // The field is filled from the draft only when requireApplicationModel returns true.
        if (requireApplicationModel()) {
            bindDataToFields();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        _binding = FragmentApplicationProductsAndServicesThirdPartyBinding.inflate(
                inflater, container, false);

        // Bound to the view's lifecycle so it is removed with the view. Back logs analytics as not
        // continuing and pops the stack without copying the field into the draft.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        submitAnalytics(false);
                        FragmentKt.findNavController(ApplicationProductsAndServicesThirdPartyFragment.this)
                                .popBackStack();
                    }
                }
        );

        getBinding().vHowToReceive.setAnswerChangeListener(
                new PtsbFieldYesNoView.AnswerChangeListener() {
                    @Override
                    public void onAnswerChange(PtsbFieldYesNoView view, boolean b) {
                        // Stores the answer only when a draft is current; any answer, yes or no,
                        // enables continue.
                        if (ApplicationDraft.Companion.getCurrent() != null) {
                            ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
                            Intrinsics.checkNotNull(current);
                            current.setThirdPartyConsent(b);
                        }
                        Button button = getBinding().btnProdNServContinue;
                        Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
                        button.setEnabled(true);
                    }
                });

        PtsbTextView ptsbTextView = getBinding().tvProdNServOptOut;
        Intrinsics.checkNotNullExpressionValue(ptsbTextView, "binding.tvProdNServOptOut");
        TextViewUtils.linkify(ptsbTextView);
        getBinding().tvProdNServOptOut.setReformatUrls(true);
        // Runs after inflation, since it reads the button from the binding.
        initToggles();

        getBinding().btnProdNServContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Fields are copied before analytics and navigation, so the draft leaves this step
                // holding the on-screen answer.
                bindDataFromFields();
                submitAnalytics(true);
                FragmentKt.findNavController(ApplicationProductsAndServicesThirdPartyFragment.this)
                        .navigate(ApplicationProductsAndServicesThirdPartyFragmentDirections.Companion.actionApplicationProductsAndServicesThirdPartyFragmentToApplicationTermsAndConditionsFragment());
            }

        });

        return getBinding().getRoot();
    }

    /**
     * Records only the consent answer, the continue or back label and the two draft flags; unlike
     * the marketing step there is no contact-toggle parameter.
     */
    private void submitAnalytics(boolean isContinuing) {
        String it;

        setAnalyticsStep(ClickTarget.CA_STEP_THIRD_PARTY_CONSENT);

        Map<ParamKey, String> analyticParams = getAnalyticParams();
        ParamKey paramKey = ParamKey.CA_THIRD_PARTY_CONSENT_TOGGLE;
        PtsbFieldYesNoView it2 = getBinding().vHowToReceive;
        Intrinsics.checkNotNullExpressionValue(it2, "binding.vHowToReceive");
        // A missing answer is logged as "no", otherwise as "true" or "false".
        if (it2.getAnswer() == null) {
            it = "no";
        } else {
            PtsbFieldYesNoView it3 = getBinding().vHowToReceive;
            Intrinsics.checkNotNullExpressionValue(it3, "binding.vHowToReceive");
            it = String.valueOf(it3.getAnswer());
        }
        analyticParams.put(paramKey, it);

        getAnalyticParams().put(ParamKey.CA_SELECT,
                isContinuing ? getString(ClickTarget.CA_SELECT_CONTINUE.getResId()) : getString(ClickTarget.CA_SELECT_BACK.getResId()));

        getAnalyticParams().put(
                ParamKey.CA_EXISTING_CUSTOMER,
                String.valueOf(ApplicationDraft.Companion.getCurrent().isFieldsLocked()));

        getAnalyticParams().put(
                ParamKey.CA_AML_COMPLIANT,
                String.valueOf(ApplicationDraft.Companion.getCurrent().isReviewed()));

        logAnalytics();
    }
}
