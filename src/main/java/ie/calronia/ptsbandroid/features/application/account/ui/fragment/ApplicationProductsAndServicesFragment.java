/*
 * Drives the marketing-consent step of an application: a yes/no field and, for a Yes answer, five
 * contact-channel toggles (post, courier, mail, fax, branch), all stored on the shared current
 * ApplicationDraft. onResume fills the views from the draft, the answer listener writes each
 * answer straight back to the draft, and the continue button copies the fields into the draft,
 * logs analytics and navigates on. The continue button is enabled for a No answer, or for Yes with
 * at least one toggle on. Every view access goes through getBinding, which only works between
 * onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.databinding.FragmentApplicationProductsAndServicesBinding;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationProductsAndServicesFragment
        extends ApplicationBaseFragment {

    /**
     * Holds the inflated views; set in onCreateView and cleared in onDestroyView.
     */
    private FragmentApplicationProductsAndServicesBinding _binding;

    /**
     * Copies the view state into the draft. The yes/no answer is always written, even when null,
     * but the five contact flags are written only for a Yes answer, so a No or missing answer
     * leaves any earlier flags in the draft as they were. Throws if no draft is current.
     */
    public void bindDataFromFields() {
        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(current);
        current.setMarketingConsent(
                getBinding().vHowToReceive.getAnswer());

        if (current.getMarketingConsent() != null) {
            Boolean marketingConsent = current.getMarketingConsent();
            Intrinsics.checkNotNull(marketingConsent);
            if (marketingConsent) {
                current.setContactByPost(getBinding().togglePost.getToggleState());
                current.setContactByCourier(getBinding().toggleCourier.getToggleState());
                current.setContactByMail(getBinding().toggleMail.getToggleState());
                current.setContactByFax(getBinding().toggleFax.getToggleState());
                current.setContactByBranch(getBinding().toggleBranch.getToggleState());
            }
        }
    }

    /**
     * Restores the views from the draft, the reverse of bindDataFromFields; toggle states are set
     * only when the stored consent is Yes.
     */
    public void bindDataToFields() {
        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(current);
        getBinding().vHowToReceive.setAnswer(
                current.getMarketingConsent());

        if (current.getMarketingConsent() != null) {
            Boolean marketingConsent = current.getMarketingConsent();
            Intrinsics.checkNotNull(marketingConsent);
            if (marketingConsent) {
                getBinding().togglePost.setToggleState(current.getContactByPost());
                getBinding().toggleCourier.setToggleState(current.getContactByCourier());
                getBinding().toggleMail.setToggleState(current.getContactByMail());
                getBinding().toggleFax.setToggleState(current.getContactByFax());
                getBinding().toggleBranch.setToggleState(current.getContactByBranch());
            }
        }

        // Enables continue here only for a No answer; a Yes or missing answer leaves the button as
        // it already was.
        PtsbFieldYesNoView ptsbFieldYesNoView = getBinding().vHowToReceive;
        Intrinsics.checkNotNullExpressionValue(ptsbFieldYesNoView, "binding.vHowToReceive");
        if (ptsbFieldYesNoView.getAnswer() != null) {
            PtsbFieldYesNoView ptsbFieldYesNoView3 = getBinding().vHowToReceive;
            Intrinsics.checkNotNullExpressionValue(ptsbFieldYesNoView3, "binding.vHowToReceive");
            if (!ptsbFieldYesNoView3.getAnswer()) {
                Button button = getBinding().btnProdNServContinue;
                Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
                button.setEnabled(true);
            }
        }
        // Shows or hides the toggle container from the draft's stored consent.
        checkShowContainer();
    }

    /**
     * Reads the consent from the draft, not the view, so callers must store the answer first. The
     * container is visible only for a stored true; a null or false value hides it.
     */
    private void checkShowContainer() {
        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
        Intrinsics.checkNotNull(current);
        if (current.getMarketingConsent() != null) {
            ApplicationDraft current2 = ApplicationDraft.Companion.getCurrent();
            Intrinsics.checkNotNull(current2);
            Boolean marketingConsent = current2.getMarketingConsent();
            Intrinsics.checkNotNull(marketingConsent);
            if (marketingConsent) {
                LinearLayout linearLayout = getBinding().llToggleContainer;
                Intrinsics.checkNotNullExpressionValue(linearLayout, "binding.llToggleContainer");
                linearLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        LinearLayout linearLayout2 = getBinding().llToggleContainer;
        Intrinsics.checkNotNullExpressionValue(linearLayout2, "binding.llToggleContainer");
        // GONE, so the hidden container also takes no space.
        linearLayout2.setVisibility(View.GONE);
    }

    /**
     * Called for every toggle change. Switching a toggle on enables continue at once, while
     * switching one off rechecks all five, e.g. turning Post off while Mail is still on keeps the
     * button enabled.
     */
    private void checkEnableContinueButton(
            CompoundButton compoundButton) {
        if (!compoundButton.isChecked()) {
            checkTogglesState();
            return;
        }
        Button button = getBinding().btnProdNServContinue;
        Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
        button.setEnabled(true);
    }

    /**
     * Enables continue when at least one of the five channel toggles is on; with all five off,
     * e.g. after the last one is switched off, the button is disabled.
     */
    private void checkTogglesState() {
        Button button = getBinding().btnProdNServContinue;
        Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
        button.setEnabled(
                getBinding().togglePost.getToggleState() ||
                        getBinding().toggleMail.getToggleState() ||
                        getBinding().toggleCourier.getToggleState() ||
                        getBinding().toggleFax.getToggleState() ||
                        getBinding().toggleBranch.getToggleState()
        );
    }

    /**
     * Throws a NullPointerException when called before onCreateView or after onDestroyView, since
     * _binding is null then.
     */
    private FragmentApplicationProductsAndServicesBinding getBinding() {
        FragmentApplicationProductsAndServicesBinding binding = _binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private void initToggles() {
        // One shared listener serves all five toggles, so each change reaches
        // checkEnableContinueButton with the toggle that changed.
        final CompoundButton.OnCheckedChangeListener checkToggledListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                        checkEnableContinueButton(btn);
                    }
                };
        getBinding().togglePost.setOnCheckChangeListener(checkToggledListener);
        getBinding().toggleMail.setOnCheckChangeListener(checkToggledListener);
        getBinding().toggleCourier.setOnCheckChangeListener(checkToggledListener);
        getBinding().toggleFax.setOnCheckChangeListener(checkToggledListener);
        getBinding().toggleBranch.setOnCheckChangeListener(checkToggledListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the screen view on every resume, including returns from the next step.
        AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                ScreenName.CA_MARKETING_CONSENT,
                ScreenClass.PRODUCT_APPLICATION);
        // Views are filled from the draft only when requireApplicationModel returns true.
        if (requireApplicationModel()) {
            bindDataToFields();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        _binding = FragmentApplicationProductsAndServicesBinding
                .inflate(inflater, container, false);

        // Tied to the view's lifecycle owner, so the callback is removed when the view is
        // destroyed and added again on the next onCreateView. Back logs analytics as not
        // continuing and pops the back stack without copying the fields into the draft.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        submitAnalytics(false);
                        FragmentKt.findNavController(ApplicationProductsAndServicesFragment.this)
                                .popBackStack();
                    }
                }
        );

        // Stores the answer and updates the toggles and the continue button
        getBinding().vHowToReceive.setAnswerChangeListener(
                new PtsbFieldYesNoView.AnswerChangeListener() {
                    @Override
                    public void onAnswerChange(PtsbFieldYesNoView view, boolean b) {
                        ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
                        Intrinsics.checkNotNull(current);
                        // The answer goes into the draft before checkShowContainer, which reads it
                        // from there.
                        current.setMarketingConsent(b);
                        checkShowContainer();

                        // Yes enables continue only when a channel is already toggled on; No
                        // always enables it.
                        if (b) {
                            checkTogglesState();
                        } else {
                            Button button = getBinding().btnProdNServContinue;
                            Intrinsics.checkNotNullExpressionValue(button, "binding.btnProdNServContinue");
                            button.setEnabled(true);
                        }
                    }
                });

        // Sets the toggle logic on all the toggles
        initToggles();

        getBinding().btnProdNServContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Fields are copied first so the draft's consent, used for the branch below,
                // matches the screen.
                bindDataFromFields();
                submitAnalytics(true);
                ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
                Intrinsics.checkNotNull(current);
                Boolean marketingConsent = current.getMarketingConsent();
                // Throws when no consent has been stored in the draft.
                Intrinsics.checkNotNull(marketingConsent);
                // Yes leads to the third-party consent step; No skips it and goes to terms and
                // conditions.
                if (marketingConsent) {
                    FragmentKt.findNavController(ApplicationProductsAndServicesFragment.this).
                            navigate(ApplicationProductsAndServicesFragmentDirections.Companion.actionApplicationProductsAndServicesToApplicationProductsAndServicesThirdPartyFragment());
                } else {
                    FragmentKt.findNavController(ApplicationProductsAndServicesFragment.this).
                            navigate(ApplicationProductsAndServicesFragmentDirections.Companion.actionApplicationProductsAndServicesToApplicationTermsAndConditionsFragment());
                }
            }
        });

        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views so the fragment does not keep them after the view is gone; getBinding
        // throws from here until the next onCreateView.
        _binding = null;
    }

    /**
     * Fills the shared analytics parameter map for this step and logs it; isContinuing picks the
     * continue or back label for CA_SELECT.
     */
    private void submitAnalytics(boolean isContinuing) {
        String it;

        setAnalyticsStep(ClickTarget.CA_STEP_MARKETING_CONSENT);

        Map<ParamKey, String> analyticParams = getAnalyticParams();
        ParamKey paramKey = ParamKey.CA_MARKETING_CONSENT_TOGGLE;
        PtsbFieldYesNoView it2 = getBinding().vHowToReceive;
        Intrinsics.checkNotNullExpressionValue(it2, "binding.vHowToReceive");
        // A missing answer is reported as "no"; otherwise the Boolean becomes "true" or "false".
        if (it2.getAnswer() == null) {
            it = "no";
        } else {
            PtsbFieldYesNoView it3 = getBinding().vHowToReceive;
            Intrinsics.checkNotNullExpressionValue(it3, "binding.vHowToReceive");
            it = String.valueOf(it3.getAnswer());
        }
        analyticParams.put(paramKey, it);

        // "true" when any of the five channel toggles is on. It is read from the views rather than
        // the draft, so a back press reports what is on screen.
        String marketingContactToggle = String.valueOf(getBinding().togglePost.getToggleState() ||
                getBinding().toggleMail.getToggleState() ||
                getBinding().toggleCourier.getToggleState() ||
                getBinding().toggleFax.getToggleState() ||
                getBinding().toggleBranch.getToggleState());

        getAnalyticParams().put(ParamKey.CA_MARKETING_CONTACT_TOGGLE, marketingContactToggle);

        getAnalyticParams().put(ParamKey.CA_SELECT,
                isContinuing ? getString(ClickTarget.CA_SELECT_CONTINUE.getResId()) : getString(ClickTarget.CA_SELECT_BACK.getResId()));

        // Both flags are read from the current draft at the moment of logging.
        getAnalyticParams().put(ParamKey.CA_EXISTING_CUSTOMER, String.valueOf(ApplicationDraft.Companion.getCurrent().isFieldsLocked()));

        getAnalyticParams().put(ParamKey.CA_AML_COMPLIANT, String.valueOf(ApplicationDraft.Companion.getCurrent().isReviewed()));

        logAnalytics();
    }

}
