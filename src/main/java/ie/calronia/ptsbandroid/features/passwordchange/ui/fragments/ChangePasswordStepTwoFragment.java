/*
 * Second password-change step: the user retypes the password from step one, and once the two
 * match, Continue sends a change-password request. The first password arrives through lazily read
 * navigation arguments. A text watcher compares every edit against it and switches the match icons
 * and the button. Results come back as event-bus callbacks: a change-password response clears the
 * spinner and moves on to step three, while an integer result event only clears the spinner.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import ie.calronia.api.models.events.ChangePasswordResponseEvent;
import ie.calronia.api.models.requests.ChangePasswordRequest;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.RequestSender;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.features.passwordchange.ui.views.PasswordMaskEditText;
import ie.calronia.ptsbandroid.helpers.StorageHelper;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Reflection;

public final class ChangePasswordStepTwoFragment extends PtsbBaseFragment {

    private PasswordMaskEditText viewReenterPassword;
    private ImageView ivPasswordReenterValid;
    private ImageView ivPasswordReenterInvalid;
    private RelativeLayout rlChangePasswordButtonWrapped;
    private ProgressBar pbLoginSpinner;
    private TextView tvContinueLabel;
    private NavController navController;
    /**
     * Copied from the navigation arguments in onViewCreated; the retyped text must equal it
     * exactly, case included, for Continue to be enabled.
     */
    private String previousStepPass;

    /**
     * The Bundle is fetched from the fragment's arguments only on the first getValue, so arguments
     * must be set before then; ChangePasswordStepTwoNavArgs throws IllegalStateException if they
     * are null.
     */
    private final NavArgsLazy<ChangePasswordStepOneFragmentArgs> navArgs =
            new NavArgsLazy<>(
                    Reflection.getOrCreateKotlinClass(ChangePasswordStepOneFragmentArgs.class),
                    new ChangePasswordStepTwoNavArgs(this)
            );

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_password_change_close, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_change_password_step_2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.RE_ENTER_PASSWORD, ScreenClass.SECURITY);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the close item is not shown.
        setHasOptionsMenu(true);

        // Registered against this fragment's view lifecycle, so it only intercepts Back while the
        // step is started. It is removed when its view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is logged as a BACK click and then navigates up; because this callback is
                // enabled, the activity's default back handling does not run.
                submitAnalytics(false);
                FragmentKt.findNavController(ChangePasswordStepTwoFragment.this).navigateUp();
            }
        });

        previousStepPass = getNavArgs().getNewPass();

        ivPasswordReenterValid = view.findViewById(R.id.iv_password_reenter_valid);
        ivPasswordReenterInvalid = view.findViewById(R.id.iv_password_reenter_invalid);

        viewReenterPassword = view.findViewById(R.id.view_new_password);
        rlChangePasswordButtonWrapped = view.findViewById(R.id.rl_continue_button);
        pbLoginSpinner = view.findViewById(R.id.pb_progress_spinner);
        tvContinueLabel = view.findViewById(R.id.tv_continue_label);

        viewReenterPassword.setupMask();
        viewReenterPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        navController = Navigation.findNavController(view);

        // Starts disabled because nothing has been typed yet, so nothing can match.
        setContinueEnabled(false);

        viewReenterPassword.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit rechecks the whole field. With "abc1" from step one, typing
                        // "abc" shows the invalid icon and keeps Continue disabled, and the next
                        // "1" flips both.
                        String value = String.valueOf(editable);
                        updateReenterIcons(value.equals(previousStepPass));
                        setContinueEnabled(value.equals(previousStepPass));
                    }
                }
        );

        rlChangePasswordButtonWrapped.setOnClickListener(
                view1 -> {
                    // Shows the spinner and disables the button first, so a second tap cannot send
                    // a duplicate request while this one is in flight.
                    setLoading(true);
                    submitAnalytics(true);

                    // Device and locale details for the request: the display language of the
                    // default locale, tablet or mobile, the OS release, the activity's default
                    // locale and the ANDROID_ID. requireNonNull throws if the fragment has no
                    // context.
                    String language = Locale.getDefault().getDisplayLanguage();
                    String deviceType = getPtsbActivity().isTablet() ? "tablet" : "mobile";
                    String androidVersion = "Android " + Build.VERSION.RELEASE;
                    String defaultLocale = getPtsbActivity().getDefaultLocale();
                    String deviceId = Settings.Secure.getString(
                            Objects.requireNonNull(getContext()).getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    );
                    String reenterPass = String.valueOf(this.viewReenterPassword.getText());
                    // Values saved under the two analytics login-step keys are read back from
                    // storage and passed as the first two request fields.
                    String step1 = StorageHelper.getInstance().read(getString(R.string.analytics_login_step1));
                    String step2 = StorageHelper.getInstance().read(getString(R.string.analytics_login_step2));
                    String device = Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
                    // The username and t are both taken from the auth request interceptor that the
                    // API service shares.
                    String username = APIService.getAuthRequestInterceptor().getUsername();
                    String t = APIService.getAuthRequestInterceptor().getToken();
                    // The outcome is handled by the Subscribe methods below, which clear the
                    // loading state; nothing in this listener resets it.
                    RequestSender.send(
                            new ChangePasswordRequest(
                                    step1,
                                    step2,
                                    device,
                                    language,
                                    deviceType,
                                    androidVersion,
                                    defaultLocale,
                                    deviceId,
                                    username,
                                    t,
                                    reenterPass
                            )
                    );
                    setLoading(true);
                }
        );
        ViewUtils.setActionBarTitle(
                mActivity.getSupportActionBar(),
                getString(R.string.change_password_step_2_navigation_title)
        );
    }

    /**
     * Otto delivers these only while the fragment is registered with the bus. Any integer result
     * event, whatever its value, restores the label and the button.
     */
    @Subscribe
    public void onIntResultEvent(IntResultEvent event) {
        setLoading(false);
    }

    @Subscribe
    public void onChangePasswordResponse(ChangePasswordResponseEvent event) {
        // Navigates on the UI thread because bus events may be posted from another thread; no
        // field of the response is inspected.
        setLoading(false);
        final NavDirections action = ChangePasswordStepTwoDirections.factory.toNextStep();
        mActivity.runOnUiThread(() -> navController.navigate(action));
    }

    /**
     * Posted to the UI thread because bus callbacks call it. Loading hides the label, shows the
     * spinner and disables the button; clearing it does the reverse and re-enables the button.
     */
    private void setLoading(final boolean isLoading) {
        mActivity.runOnUiThread(
                () -> {
                    if (isLoading) {
                        tvContinueLabel.setVisibility(View.GONE);
                        pbLoginSpinner.setVisibility(View.VISIBLE);
                        rlChangePasswordButtonWrapped.setEnabled(false);
                    } else {
                        tvContinueLabel.setVisibility(View.VISIBLE);
                        pbLoginSpinner.setVisibility(View.GONE);
                        rlChangePasswordButtonWrapped.setEnabled(true);
                    }
                }
        );
    }

    private void setContinueEnabled(boolean enabled) {
        rlChangePasswordButtonWrapped.setEnabled(enabled);
    }

    /**
     * Exactly one of the two icons is visible at any time.
     */
    private void updateReenterIcons(boolean isMatching) {
        ivPasswordReenterValid.setVisibility(isMatching
                ? View.VISIBLE
                : View.GONE);
        ivPasswordReenterInvalid.setVisibility(isMatching
                ? View.GONE
                : View.VISIBLE);
    }

    /**
     * true logs CONTINUE and false logs BACK, each as the SELECT parameter of a
     * security-interaction event.
     */
    private void submitAnalytics(boolean isContinuePress) {
        Map<ParamKey, String> params = new EnumMap<>(AnalyticsTracker.ParamKey.class);

        String value = isContinuePress
                ? getString(ClickTarget.CONTINUE.getResId())
                : getString(ClickTarget.BACK.getResId());
        params.put(ParamKey.SELECT, value);

        AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.SECURITY_INTERACTION, params);
    }

    public final ChangePasswordStepOneFragmentArgs getNavArgs() {
        return navArgs.getValue();
    }
}
