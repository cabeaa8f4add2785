/*
 * Shows a waypoint screen between the steps of an account application, with the step to show taken
 * from the NextStage navigation argument. onCreateView inflates the binding, registers a back
 * handler, styles the step list through configureUI and wires the continue button to navigate to
 * the screen for that stage. onViewCreated watches the shared view model's main-applicant result
 * for errors, then records the launching section on the current ApplicationDraft. Analytics go out
 * as a screen view on every resume and through submitAnalytics on back or continue. Several steps
 * call methods on ApplicationDraft.Companion.getCurrent() without a null check, so a current draft
 * is expected while this screen is shown.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.navigation.NavArgsLazy;
import androidx.navigation.fragment.FragmentKt;

import com.marino.ptsb.documentcapture.ApplicationCaptureActivity;
import com.nearform.ptsb.R;

import ie.calronia.api.models.general.finacle.FinApplicationStage;
import ie.calronia.api.models.responses.finacle.FinMainApplicantResponse;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.databinding.NextStepsBinding;
import ie.calronia.ptsbandroid.data.resource.Resource;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

public final class ApplicationNextStepsFragment extends ApplicationBaseFragment {
    /**
     * Stages in the order the screen walks through them; configureUI treats every step before the
     * given stage as complete, so a new constant needs cases in configureUI, submitAnalytics,
     * onResume and both listeners.
     */
    public enum NextStage {
        START,
        IDENTITY,
        ADDRESS,
        ADDITIONAL
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private NextStepsBinding _binding;
    private final NavArgsLazy<ApplicationNextStepsFragmentArgs> args$delegate;

    public ApplicationNextStepsFragment() {
        super();
        // NavArgsLazy builds the args object from the Bundle on first getValue and reuses it
        // afterwards.
        args$delegate = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(ApplicationNextStepsFragmentArgs.class), new Function0<Bundle>() {
            @Override
            public final Bundle invoke() {
                Bundle arguments = ApplicationNextStepsFragment.this.getArguments();
                if (arguments != null) {
                    return arguments;
                }
                // A fragment opened without navigation arguments fails here on the first getStage
                // call, not at construction.
                throw new IllegalStateException("Fragment " + ApplicationNextStepsFragment.this + " has null arguments");
            }
        });
    }

    // Stores the section being launched on the current draft when it has changed
    private void checkUpdateStage() {
        String launchingSection;

        // Only ADDRESS and ADDITIONAL map to a launching section; START and IDENTITY leave this
        // null, so nothing is stored for them.
        launchingSection = null;
        if (getStage() == NextStage.ADDRESS) {
            launchingSection = FinApplicationStage.keys.getLAUNCHING_SECTION_ADDRESS();
        }
        if (getStage() == NextStage.ADDITIONAL) {
            launchingSection = FinApplicationStage.keys.getLAUNCHING_SECTION_ADDITIONAL();
        }
        // Comparing before writing means updateApplicantDetails runs only on a real change, e.g.
        // reopening the ADDRESS waypoint when the draft already holds the address section sends
        // nothing.
        if (launchingSection != null && ApplicationDraft.Companion.getCurrent() != null) {
            ApplicationDraft current = ApplicationDraft.Companion.getCurrent();
            if (!launchingSection.equals(current.getLaunchingSection())) {
                ApplicationDraft current2 = ApplicationDraft.Companion.getCurrent();
                current2.setLaunchingSection(launchingSection);
                // The draft is changed in place before the update is requested; the observer from
                // onViewCreated is already registered by then, so an ERROR on the main-applicant
                // result is shown as a dialog.
                this.getApplicationViewModel().updateApplicantDetails();
            }
        }
    }

    /**
     * Restyles views in place on top of the layout defaults; nothing is reset, so it relies on
     * running once per freshly inflated binding.
     */
    private void configureUI() {
        NextStepsBinding binding;
        NextStage stage;
        TextView basicDetailsSubheader;
        TextView stepSubheader;

        binding = getBinding();
        stage = getStage();
        // The three switches build on each other. The first marks basic details complete for every
        // stage after START. The second marks identity complete from ADDRESS on. The third styles
        // the current stage, so it must stay last.
        switch(stage) {
            case IDENTITY:
            case ADDRESS:
            case ADDITIONAL:
                // Basic details are complete for IDENTITY, ADDRESS and ADDITIONAL: check icon,
                // green header and subheader, accent connecting line.
                binding.ivBasicDetails.setImageResource(R.drawable.ic_acc_steps_complete);
                basicDetailsSubheader = binding.tvBasicDetailsSubheader;
                basicDetailsSubheader.setText("Complete");
                binding.tvBasicDetailsHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.tvBasicDetailsSubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.lineBasicDetails.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.accent));
                break;
        }

        switch(stage) {
            case ADDRESS:
            case ADDITIONAL:
                // Identity is complete only from ADDRESS on; for IDENTITY itself the third switch
                // highlights it instead.
                binding.ivIdentity.setImageResource(R.drawable.ic_acc_steps_complete);
                stepSubheader = binding.tvIdentitySubheader;
                stepSubheader.setText("Complete");
                binding.tvIdentityHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.tvIdentitySubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.lineIdentity.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.accent));
                break;
        }

        // Worked case: for ADDRESS, the first switch marks basic details complete, the second
        // marks identity complete, and this one paints the address step in primary text colour
        // with the f4 header, subheader and verify-address button.
        switch(stage) {
            case START:
                binding.btnContinue.setText(R.string.account_application_button_continue);
                binding.tvHeader.setText(R.string.account_application_next_steps_header_f2);
                // For START with locked fields, the ec texts replace the subheader and the
                // identity and address hints; getCurrent() is dereferenced directly, so a missing
                // draft throws here.
                if (ApplicationDraft.Companion.getCurrent().isFieldsLocked()) {
                    binding.tvSubheader.setText(R.string.account_application_ec_next_steps_subheader_f2);
                    binding.tvIdentitySubheader.setText(R.string.account_application_ec_next_steps_verify_id_info);
                    binding.tvAddressSubheader.setText(R.string.account_application_ec_next_steps_verify_address_info);
                    break;
                }
                // Unlocked START keeps the layout's own subheader and step hints.
                break;
            case IDENTITY:
                binding.btnContinue.setText(R.string.account_application_next_steps_button_verify_identity);
                binding.tvHeader.setText(R.string.account_application_next_steps_header_f3);
                TextView subheader = binding.tvSubheader;
                // The subheader string carries HTML markup; flag 0 is legacy mode, so it renders
                // as styled text, not raw tags.
                subheader.setText(HtmlCompat.fromHtml(this.getString(R.string.account_application_next_steps_saved_subheader_html), 0));
                binding.ivIdentity.setImageResource(R.drawable.ic_acc_steps_identity_orange);
                binding.tvIdentityHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                binding.tvIdentitySubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                break;
            case ADDRESS:
                binding.ivAddress.setImageResource(R.drawable.ic_acc_steps_address_orange);
                binding.tvAddressHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                binding.tvAddressSubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                binding.lineBasicDetails.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.accent));
                binding.tvHeader.setText(R.string.account_application_next_steps_header_f4);
                binding.tvSubheader.setText(R.string.account_application_next_steps_subheader_f4);
                binding.btnContinue.setText(R.string.account_application_next_steps_verify_address);
                break;
            case ADDITIONAL:
                binding.ivAdditionalDetails.setImageResource(R.drawable.ic_acc_steps_additional_orange);
                // ADDITIONAL is the only stage after ADDRESS, so address completion is set in its
                // own case rather than in a shared switch.
                binding.ivAddress.setImageResource(R.drawable.ic_acc_steps_complete);
                stepSubheader = binding.tvAddressSubheader;
                stepSubheader.setText("Complete");
                binding.tvAddressHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.tvAddressSubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.validGreen));
                binding.tvAdditionalDetailsHeader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                binding.tvAdditionalDetailsSubheader.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.primaryTextColor));
                binding.lineAddress.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.accent));
                // Existing-customer drafts get the ec variants of the final header and subheader.
                if (ApplicationDraft.Companion.getCurrent().isFieldsLocked()) {
                    binding.tvHeader.setText(R.string.account_application_ec_next_steps_header_f5);
                    binding.tvSubheader.setText(R.string.account_application_ec_next_steps_subheader_f5);
                    break;
                } else {
                    binding.tvHeader.setText(R.string.account_application_next_steps_header_f5);
                    binding.tvSubheader.setText(R.string.account_application_next_steps_subheader_f5);
                    break;
                }
        }
    }

    /**
     * Returns null after onDestroyView; callers must only use it while the view exists.
     */
    private NextStepsBinding getBinding() {
        return this._binding;
    }

    /**
     * Reads through the lazy args on each call, so after the first call it costs only the cached
     * lookup.
     */
    private NextStage getStage() {
        return this.getArgs().getNextStage();
    }

    /**
     * isClick is true for the continue button and false for back; back always sends
     * CA_SELECT_BACK. Example: IDENTITY with a click sets step CA_STEP_WAYPOINT_1 and CA_SELECT to
     * the verify-identity string.
     */
    private void submitAnalytics(boolean isClick) {
        switch(this.getStage()) {
            case START:
                this.setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_WAYPOINT);
                this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_SELECT, isClick?this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.getResId()):this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.getResId()));
                break;
            case IDENTITY:
                this.setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_WAYPOINT_1);
                this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_SELECT, isClick?this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_VERIFY_IDENTITY.getResId()):this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.getResId()));
                break;
            case ADDRESS:
                this.setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_WAYPOINT_2);
                this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_SELECT, isClick?this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_VERIFY_ADDRESS.getResId()):this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.getResId()));
                break;
            case ADDITIONAL:
                this.setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_WAYPOINT_3);
                this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_SELECT, isClick?this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE.getResId()):this.getString(AnalyticsTracker.ClickTarget.CA_SELECT_BACK.getResId()));
        }

        // Both flags go out as the strings "true" or "false", and all params are put before
        // logAnalytics so they are included in the logged event.
        this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_EXISTING_CUSTOMER, String.valueOf(ApplicationDraft.Companion.getCurrent().isFieldsLocked()));
        this.getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_AML_COMPLIANT, String.valueOf(ApplicationDraft.Companion.getCurrent().isReviewed()));
        this.logAnalytics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root itself.
        this._binding = NextStepsBinding.inflate(inflater, group, false);
        ComponentActivity activity = this.requireActivity();
        // Tied to the view lifecycle owner, so the callback is removed with the view; enabled from
        // the start, it replaces the default back behaviour.
        activity.getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back analytics are logged first, for every stage, before any prompt or
                // navigation.
                submitAnalytics(false);
                if(getStage() == NextStage.IDENTITY) {
                    showExitVerifyIdentityWaypointPrompt();
                } else if(getStage() == NextStage.ADDRESS || getStage() == NextStage.ADDITIONAL) {
                    // Address and additional stages show a saved-progress exit prompt, with an ec
                    // variant for existing customers.
                    if(ApplicationDraft.Companion.getCurrent().isFieldsLocked()) {
                        showEcExitFeature4Saved();
                    } else {
                        showExitFeature4Saved();
                    }
                } else if(getStage() != NextStage.START) {
                    showExitApplicationPrompt(true);
                } else {
                    // Backing out of START only leaves this screen, with no exit prompt.
                    FragmentKt.findNavController(ApplicationNextStepsFragment.this).popBackStack();
                }
            }
        });
        configureUI();
        // Capture resources are preloaded only on the first waypoint, ahead of the identity step
        // that follows.
        if(this.getStage() == NextStage.START) {
            ApplicationCaptureActivity.preload(requireContext());
        }
        this.getBinding().btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Click analytics are logged before navigating, while this fragment still holds
                // its stage.
                submitAnalytics(true);
                if(getStage() == NextStage.START) {
                    if(ApplicationDraft.Companion.getCurrent().isFieldsLocked()) {
                        // Existing customers with locked fields go to the ec personal details
                        // screen instead of the editable one.
                        FragmentKt.findNavController(ApplicationNextStepsFragment.this).navigate(R.id.action_applicationNextStepsFragment_to_applicationEcPersonalDetailsFragment);
                    } else {
                        FragmentKt.findNavController(ApplicationNextStepsFragment.this).navigate(R.id.action_applicationNextStepsFragment_to_applicationPersonalDetailsFragment);
                    }
                } else if(getStage() == NextStage.IDENTITY) {
                    // Each later stage navigates with a generated directions action to that
                    // stage's detail screen.
                    FragmentKt.findNavController(ApplicationNextStepsFragment.this).navigate(ApplicationNextStepsFragmentDirections.Companion.actionApplicationNextStepsFragmentToApplicationVerifyIdentityFragment());
                } else if(getStage() == NextStage.ADDRESS) {
                    FragmentKt.findNavController(ApplicationNextStepsFragment.this).navigate(ApplicationNextStepsFragmentDirections.Companion.actionApplicationNextStepsFragmentToApplicationAddressDetailsFragment());
                } else if(getStage() == NextStage.ADDITIONAL) {
                    FragmentKt.findNavController(ApplicationNextStepsFragment.this).navigate(ApplicationNextStepsFragmentDirections.Companion.actionApplicationNextStepsFragmentToApplicationAdditionalDetailsFragment());
                } else {
                    Toast.makeText(getContext(), "TODO - Next Screen", 1).show();
                }
            }
        });
        return this.getBinding().getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a later screen logs the waypoint view again;
        // e.g. ADDRESS logs CA_WAYPOINT_2.
        switch(this.getStage()) {
            case START:
                AnalyticsTracker.INSTANCE.logScreenView(this.requireActivity(), AnalyticsTracker.ScreenName.CA_WAYPOINT, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
                break;
            case IDENTITY:
                AnalyticsTracker.INSTANCE.logScreenView(this.requireActivity(), AnalyticsTracker.ScreenName.CA_WAYPOINT_1, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
                break;
            case ADDRESS:
                AnalyticsTracker.INSTANCE.logScreenView(this.requireActivity(), AnalyticsTracker.ScreenName.CA_WAYPOINT_2, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
                break;
            case ADDITIONAL:
                AnalyticsTracker.INSTANCE.logScreenView(this.requireActivity(), AnalyticsTracker.ScreenName.CA_WAYPOINT_3, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner so it stops with the view; only ERROR shows a dialog,
        // and every other status is ignored.
        this.getApplicationViewModel().getMainApplicantResult().observe(this.getViewLifecycleOwner(), new Observer<Resource<FinMainApplicantResponse>>() {
            @Override
            public final void onChanged(Resource<FinMainApplicantResponse> res) {
                Resource.Status status = res.getStatus();
                switch(status) {
                    case ERROR:
                        ApplicationNextStepsFragment.this.showErrorDialog(res.getMessage());
                        break;
                }
            }
        });
        // Runs after the observer is registered, so an error caused by the update it may trigger
        // is still caught.
        this.checkUpdateStage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here keeps the fragment from holding views after its view is
        // destroyed.
        this._binding = null;
    }

    private ApplicationNextStepsFragmentArgs getArgs() {
        // The first call builds the args from the arguments Bundle; later calls return that cached
        // object.
        return args$delegate.getValue();
    }
}
