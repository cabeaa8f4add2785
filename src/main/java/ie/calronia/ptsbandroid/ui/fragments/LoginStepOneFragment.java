/*
 * Runs the first login step: it takes a card number, or reuses one read from encrypted preferences
 * and shows it masked, plus a password, checks both locally and calls the step-one login API. On
 * success it hands the card number, password, token, session id and three digits from the response
 * to LoginStepTwoFragment. Highlight, error and progress flags are Icepick @State fields, so they
 * survive recreation and onViewCreated reapplies them. An anonymous bus subscriber, registered in
 * onResume and unregistered in onPause, handles pre-launch checker answers and errors for request
 * code 322. Most UI updates go through one shared Handler with short delays, and onDestroyView
 * clears it.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.ca.mas.foundation.MAS;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;
import com.swrve.sdk.SwrveSDKBase;

import ie.calronia.api.service.APIService;
import core.lib.api.client.LoginApi;
import app.events.bus.EventBusHolder;

import icepick.State;

import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.PreLaunchCheckerInfoResponseEvent;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.responses.LoginStep1Response;
import ie.calronia.api.models.responses.ValidationError;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.helpers.DialogHelper;
import ie.calronia.ptsbandroid.helpers.LoginAnalyticsData;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginStepOneFragment extends PtsbBaseFragment {

    /**
     * Set through setClearOnResume. The next onResume then clears both fields once and sets the
     * flag back to false.
     */
    private boolean accountSaved;
    public void setClearOnResume(boolean accountSaved) {
        this.accountSaved = accountSaved;
    }

    @BindView(R.id.enter_card_number_layout) LinearLayout mEnterCardNumberLayout;
    @BindView(R.id.enter_number_edit_text) EditText mEnterNumberEditText;
    @BindView(R.id.enter_password_layout) LinearLayout mEnterPasswordLayout;
    @BindView(R.id.enter_password_edit_text) EditText mEnterPasswordEditText;
    @BindView(R.id.continue_button) RelativeLayout mContinueButton;
    @BindView(R.id.find_card_number_text_view) TextView mFindCardNumberTextView;
    @BindView(R.id.tv_forgot_password) TextView mTvForgotPassword;
    @BindString(R.string.analytics_swrve_login) String mSwrveLoginEvent;
    @BindView(R.id.progress_layout) LinearLayout mProgressLayout;
    @BindView(R.id.main_layout) LinearLayout mMainLayout;
    @BindView(R.id.tv_password_error) TextView mTvPasswordError;
    @BindView(R.id.scrollContainer) ScrollView scrollContainer;
    @BindView(R.id.tvLegal) TextView mTvLegal;
    @BindView(R.id.tv_account_number_saved) TextView mTvAccountNumberSaved;
    /**
     * In-memory copy of the stored card number. It is set in onViewCreated and becomes null once
     * the number field drops below 10 characters or takes focus. While it is non-empty,
     * onLoginStep1Response sends it to step two instead of the field text.
     */
    private String savedCardNumber;
    /**
     * Kept so that clearing a password error can put the two-link text back on the
     * forgotten-password view.
     */
    private CharSequence mForgotPasswordText;


    public enum HighlightedField {
        CARD_NUMBER,
        PASSWORD
    }

    /**
     * Set by the bus subscriber on an error with request code 322. onPause then finishes the
     * activity.
     */
    @State boolean mKillIfPaused = false;
    @State boolean mShowProgress = false;
    @State String mErrorString;
    /**
     * Starts on CARD_NUMBER. onViewCreated switches it to PASSWORD when a stored card number
     * exists.
     */
    @State LoginStepOneFragment.HighlightedField mHighlightedField = LoginStepOneFragment.HighlightedField.CARD_NUMBER;
    @State boolean mShowCardNumberError;
    @State boolean mShowPasswordError;

    @State String callingActivityName; // Name of the calling activity, passed on to step two.

    private View rootView;


    /**
     * The no-argument Handler uses the looper of the thread that builds the fragment. Scrolls,
     * error displays and checks are posted to it with delays.
     */
    private Handler handler = new Handler();

    /**
     * A separate object, so only its two handlers follow the register and unregister calls in
     * onResume and onPause.
     */
    protected Object busSubscriber;



    //region Lifecycle

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        mEnterPasswordEditText.setTypeface(Typeface.DEFAULT);
        // One-shot listener: after the first layout change it gives the password field the card
        // field's measured width, then removes itself so later layouts don't resize it again.
        mMainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                mEnterPasswordEditText.setMaxWidth(mEnterNumberEditText.getWidth());
                mEnterPasswordEditText.setWidth(mEnterNumberEditText.getWidth());

                mMainLayout.removeOnLayoutChangeListener(this);
            }
        });

        // Posted so it runs after the view is attached, when the soft keyboard can be shown for a
        // field.
        rootView.post(this::showInitialFocus);

        // This local shadows the field. The field is set only when preferences hold a non-empty
        // number.
        String savedCardNumber = getSavedCardNumber();
        if ((savedCardNumber != null) && (!savedCardNumber.isEmpty())) {
            this.savedCardNumber = savedCardNumber;

            // Keeps only the last four characters and assumes the stored number has at least four.
            // For example, "1234567890" is shown as "******7890".
            String hiddenNumber = this.savedCardNumber.substring(this.savedCardNumber.length() - 4);
            hiddenNumber = "******" + hiddenNumber;

            mTvAccountNumberSaved.setText(hiddenNumber);
            mTvAccountNumberSaved.setVisibility(View.VISIBLE);
            mEnterNumberEditText.setVisibility(View.GONE);
            mFindCardNumberTextView.setVisibility(View.GONE);

            focusView(mEnterPasswordEditText);
            setHighlightedField(HighlightedField.PASSWORD);
        } else {
            focusView(mEnterNumberEditText);
        }

        // "Forgotten Password?" link with 2 clickable parts
        SpannableString questionString = new SpannableString(getString(R.string.login_step_one_o24_forgotten));

        // Both clickable parts of the text open the same dialog, which shows the phone number
        // string inside the formatted message. updateDrawState removes the underline a
        // ClickableSpan draws by default.
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void onClick(View view)
            {
                String phoneNumber = getString(R.string.forgot_password_dialog_phone_number_31);
                DialogHelper.showDialog(mActivity.getSupportFragmentManager(),
                        getString(R.string.forgotten_password_dialog_title),
                        String.format(getString(R.string.forgotten_password_dialog_message), phoneNumber),
                        phoneNumber,
                        null,
                        null,
                        tag);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The first link covers characters 0 up to the length of the first highlight string.
        questionString.setSpan(cs1, 0, getString(R.string.login_step_one_o24_forgotten_highlight_1).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View view)
            {
                String phoneNumber = getString(R.string.forgot_password_dialog_phone_number_31);
                DialogHelper.showDialog(mActivity.getSupportFragmentManager(),
                        getString(R.string.forgotten_password_dialog_title),
                        String.format(getString(R.string.forgotten_password_dialog_message), phoneNumber),
                        phoneNumber,
                        null,
                        null,
                        tag);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The second link starts at a fixed offset of 25 in the full string. If the second
        // highlight string has 12 characters, the span covers 25 to 37, so the resource texts must
        // keep that layout.
        final int startOfLink2 = 25;
        questionString.setSpan(cs2,
                startOfLink2,
                startOfLink2 + getString(R.string.login_step_one_o24_forgotten_highlight_2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvForgotPassword.setText(questionString);
        mForgotPasswordText = questionString;
        // Without LinkMovementMethod the spans receive no clicks. The transparent highlight hides
        // the press background.
        mTvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        mTvForgotPassword.setHighlightColor(Color.TRANSPARENT);

        // The footer text comes from the pre-launch response cached on the application, if one has
        // arrived yet.
        if (getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse() != null) {
            mTvLegal.setText(getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse().getPreLaunchCheckerInfoDto().getLoginFooterText());
        }


        handler.postDelayed(this::ensureAttached, 100);


        // Card Number edit text listeners
        mEnterNumberEditText.setOnFocusChangeListener((v, hasFocus) -> onCardNumberFocusChanged(v, hasFocus));
        // Touch and focus listeners both clear a shown card-number error.
        mEnterNumberEditText.setOnTouchListener((view1, event) -> onCardNumberTouched(view1, event));


        // Password edit text listeners

        // As we focus the password edit text, then move it into a better position than it is initially.
        mEnterPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));

        // A tap on a field that already has focus fires no focus change, so clicks get their own
        // handler.
        mEnterPasswordEditText.setOnClickListener(v -> onPasswordClicked(v));


        mEnterNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Drop the saved card number once the entered number is no longer complete
                if (mEnterNumberEditText.getText().toString().length() != 10) {
                    clearCardNumber(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        // Apply current state
        updateHighlight();

        // Reapplies saved state after recreation. Each error setter posts its display 10 ms later,
        // once the views have been laid out.
        if (mErrorString != null) setErrorString(mErrorString);
        setShowCardNumberError(mShowCardNumberError);
        setShowPasswordError(mShowPasswordError);

        // Logs the login screen event and flushes the queue right away.
        SwrveSDKBase.event(mSwrveLoginEvent);
        SwrveSDKBase.sendQueuedEvents();

        // Show the progress view unless the pre-launch checker is done.
        if (getPtsbActivity().runPreLaunchChecker(true, true)) {
            setShowProgress(false);
        }
        else {
            setShowProgress(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_login_step_one, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ViewUtils.setActionBarTitle(mActivity.getSupportActionBar(), mActivity.getResources().getString(R.string.title_fragment_login_step_one));
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Shows an alert when MAS.getState is not 3. The alert uses result code 13, which
        // onIntResultEvent answers by finishing the activity.
        if (MAS.getState(getContext()) != 3) {
            DialogHelper.showAlertDialog(
                    mActivity.getSupportFragmentManager(),
                    getString(R.string.psd2_error_alert_mag_title),
                    getString(R.string.psd2_error_alert_mag_sdk_error_message),
                    getString(R.string.ok),
                    13,
                    tag);
        }


        busSubscriber = new Object() {
            @Subscribe
            public void onApiErrorResponseReceived(
                    ApiErrorResponseReceivedEvent event)
            {
                if (event.getRequestCode() == 322) {
                    // Finish the activity when this fragment is paused.
                    mKillIfPaused = true;
                }
            }

            @Subscribe
            public void onPreLaunchCheckerInfoResponseEvent(
                    PreLaunchCheckerInfoResponseEvent event)
            {
                // Caches the checker answer on the application and reruns the checker, this time
                // with false as the second argument. Only a passing run hides the progress view.
                if (event.getRequestCode() == 322) {
                    getPtsbActivity().getPtsbApplication().setPreLaunchCheckerInfoResponse(event.getPreLaunchCheckerInfoResponse());
                    if (getPtsbActivity().runPreLaunchChecker(true,false)) {
                        setShowProgress(false);
                    }
                }
            }
        };
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_login, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();

        // Help only logs an analytics interaction and consumes the menu event. Any other item goes
        // to the superclass.
        switch (id) {
            case R.id.Help:
                Map<ParamKey,String> params = new HashMap<>();
                params.put(ParamKey.SELECT,getString(R.string.param_val_help));
                AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.LOGIN_SCREEN_INTERACTION,params);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Bus
        EventBusHolder.getBus().register(busSubscriber);

        AnalyticsTracker.INSTANCE.logScreenView(getActivity(), ScreenName.LOGIN_STEP_1, ScreenClass.LOGIN);

        String savedCardNumber = getSavedCardNumber();
        String localCardNumber = this.savedCardNumber;
        // Resets the fields when this fragment holds a card number that preferences no longer
        // store or store differently. For example, in memory "1234567890" but preferences null
        // gives a reset.
        if ((localCardNumber != null) && ((savedCardNumber == null) || (!savedCardNumber.equals(localCardNumber)))) {
            resetFields();
        }

        if (accountSaved) {
            resetFields();
            accountSaved = false;
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Bus
        EventBusHolder.getBus().unregister(busSubscriber);
        // Paired with the subscriber: after an error with request code 322, leaving the screen
        // ends the activity.
        if (mKillIfPaused) {
            getPtsbActivity().finish();
        }
    }

    @Override
    public void onDestroyView()
    {
        // A scroll or error still pending on the handler would act on views that are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    //endregion


    //region Various app alerts / dialogs / field errors

    public void setCallingActivityName(String callingActivityName)
    {
        this.callingActivityName = callingActivityName;
    }


    /**
     * The 10 ms delay lets showServerError run after the current layout pass. It checks isAdded
     * itself.
     */
    public void showErrorIfAny()
    {
        if (mErrorString != null) {
            handler.postDelayed(this::showServerError, 10);
        }
    }


    public void setErrorString(String mErrorString)
    {
        this.mErrorString = mErrorString;
        showErrorIfAny();
    }

    //endregion


    //region Event bus handlers

    @Subscribe
    public void onIntResultEvent(IntResultEvent intResultEvent)
    {
        switch (intResultEvent.getResult()) {

            // 13 is the result code of the alert shown in onCreate.
            case 13:
                mActivity.finish();
                break;
        }
    }


    /**
     * Validation error 5057 sends the user back to MainActivity with the error data.
     */
    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event)
    {
        // The progress view stays up for errors with request code 322, the code the pre-launch
        // checker handling also uses.
        if (event.getRequestCode() != 322) setShowProgress(false);
        String message = null;
        ValidationError firstError = null;
        Logger.error(this, "Login step 1 ERROR. " + event.getResponseMessage());

        try {
            // Each link in the chain is checked, so a response with no error data, an empty list
            // or a null first entry leaves message and firstError null.
            if (event.getErrorData() != null &&
                    event.getErrorData().getValidationErrors() != null &&
                    !event.getErrorData().getValidationErrors().isEmpty() &&
                    event.getErrorData().getValidationErrors().get(0) != null
                    ) {
                firstError = (ValidationError) event.getErrorData().getValidationErrors().get(0);
                message = firstError.getMessage();
            }
            // When the first validation error has id 5057, the user goes back to MainActivity with
            // CLEAR_TOP and the error data under "error_data"; otherwise, also when the answer
            // holds no validation error, the activity shows the error. Any exception in this block
            // is caught and ignored, so the message and onboarding steps below still run.
            if (firstError != null && firstError.getId() == 5057) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("error_data", event.getErrorData());
                this.startActivity(intent);
            } else {
                mActivity.showError(event.getErrorData());
            }
        } catch (Exception e) {}

        // The first validation message is shown in the card-number hint line through
        // setErrorString.
        if (message != null) setErrorString(message);

        // Mark onboarding as dismissed
        getPtsbActivity().setOnboardingDismissed(true);
    }


    /**
     * Successful login 1 sends us onto step 2.
     */
    @Subscribe
    public void onLoginStep1Response(LoginStep1ResponseEvent event)
    {
        LoginStep1Response response = event.getLoginStep1Response();
        Logger.debug(this, "Login step 1 SUCCESS.");

        // The field text is used unless a stored card number is still held in memory.
        String cardNumber = mEnterNumberEditText.getText().toString();
        if ((savedCardNumber != null) && (!savedCardNumber.isEmpty())) {
            cardNumber = savedCardNumber;
        }
        String password = mEnterPasswordEditText.getText().toString();
        int pandigit1 = response.getPanDigit1();
        int pandigit2 = response.getPanDigit2();
        int pandigit3= response.getPanDigit3();
        // Store the session id
        APIService.getInstance().setSessionId(response.getSessionId());
        // Go to Step Two.
        LoginStepTwoFragment fragment = LoginStepTwoFragment.newInstance(
                cardNumber,
                password,
                response.getToken(),
                response.getSessionId(),
                pandigit1,
                pandigit2,
                pandigit3
        );
        // Step two receives the name that came in through setCallingActivityName.
        fragment.setCallingActivityName(this.callingActivityName);

        // The progress view is hidden after the replacement, so it is in its normal state if the
        // user comes back to this fragment.
        mActivity.replaceFragment(fragment, true, false);
        setShowProgress(false);
    }

    //endregion


    //region Click handlers

    @OnClick(R.id.tv_forgot_password)
    public void forgotPasswordClicked()
    {
        getString(R.string.forgot_password_dialog_phone_number_31);
    }


    private boolean onCardNumberTouched(
            final View view,
            final MotionEvent event)
    {
        // Acts only on ACTION_DOWN while an error is shown. It restores the hint text and the
        // normal text colour.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mShowCardNumberError) {
            mFindCardNumberTextView.setText(R.string.login_step_one_youll_find_this);
            mFindCardNumberTextView.setTextColor(ContextCompat.getColor(
                    getContext(),
                    R.color.primaryTextColor));
            setShowCardNumberError(false);
        }
        // Returning false lets the EditText handle the touch as usual, so focus and cursor
        // placement still work.
        return false;
    }


    private void onCardNumberFocusChanged(View v, boolean hasFocus)
    {
        if (hasFocus) {
            setHighlightedField(HighlightedField.CARD_NUMBER);
            // Clear the saved card number from the edit field.
            final String cardToken = getSavedCardNumber();
            // Runs whenever preferences hold any number. setText("") also fires the text watcher,
            // and together they drop the in-memory copy. The stored preference stays.
            if (cardToken != null) clearCardNumber(true);
            if (mShowCardNumberError) {
                mFindCardNumberTextView.setText(R.string.login_step_one_youll_find_this);
                mFindCardNumberTextView.setTextColor(ContextCompat.getColor(
                        getContext(),
                        R.color.primaryTextColor));
                setShowCardNumberError(false);
            }
        }
    }

    @OnClick(R.id.continue_button)
    public void continueButtonClicked()
    {
        // The login runs 200 ms later, while the analytics event is logged right away.
        rootView.postDelayed(this::continueLogin, 200);

        Map<ParamKey, String> params = new HashMap<>();
        params.put(ParamKey.SELECT, getString(R.string.param_val_continue));
        AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.LOGIN_SCREEN_INTERACTION, params);
    }


    private void continueLogin()
    {
        // Needed because of the delay, since the fragment may be detached by then.
        if (!isAdded()) return;

        String number = mEnterNumberEditText.getText().toString();
        // An empty field falls back to the stored number. A null result then fails validation and
        // shows the card error.
        if (number == null || number.isEmpty()) {
            number = getSavedCardNumber();
        }
        submitLogin(number, mEnterPasswordEditText.getText().toString());


        // After submitting, the keyboard is closed and the form is scrolled to the top. Focus
        // moves to the scroll container so neither field keeps it.
        ViewUtils.hideKeyboard(mActivity);
        scrollContainer.scrollTo(0, 0);
        scrollContainer.requestFocus();
    }


    private void onPasswordFocusChanged(View v, boolean
            hasFocus)
    {
        if (hasFocus) {
            setHighlightedField(LoginStepOneFragment.HighlightedField.PASSWORD);
            // Clears a shown password error: restores the link text and accent colour, hides the
            // error line and resets the flag.
            if (mShowPasswordError) {
                mTvForgotPassword.setText(mForgotPasswordText);
                mTvForgotPassword.setTextColor(ContextCompat.getColor(
                        getContext(),
                        R.color.accent));
                mTvPasswordError.setVisibility(View.GONE);
                setShowPasswordError(false);

            }
            // Only on phones. The scroll target is worked out when the delayed task runs, not when
            // it is posted.
            if (!getPtsbActivity().isTablet() && mContinueButton != null && scrollContainer != null) {
                // Scroll the view up after a brief pause.
                handler.postDelayed(() -> scrollToYDelayed(currentMaxScroll()), 500);
            }
        }
    }

    /**
     * Same error clearing and scroll as the focus handler, for taps on the password field while it
     * already has focus.
     */
    private void onPasswordClicked(View v)
    {
        if (mShowPasswordError) {
            mTvForgotPassword.setText(mForgotPasswordText);
            mTvForgotPassword.setTextColor(ContextCompat.getColor(
                    getContext(),
                    R.color.accent));
            mTvPasswordError.setVisibility(View.GONE);
            setShowPasswordError(false);

        }
        if (!getPtsbActivity().isTablet() && mContinueButton != null && scrollContainer != null) {
            // Scroll the view up after a brief pause.
            handler.postDelayed(() -> scrollToY(currentMaxScroll()), 500);
        }
    }

    //endregion


    //region Error control

    private void showServerError()
    {
        if (!isAdded()) return;

        // Server errors use the card-number hint line, not the password error line.
        mFindCardNumberTextView.setText(mErrorString);
        mFindCardNumberTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.errorPink));

        // Animate text
        Animation animation = AnimationUtils.loadAnimation(
                mActivity.getApplicationContext(),
                R.anim.error_animation);
        mFindCardNumberTextView.startAnimation(animation);
    }


    /**
     * Posted by setShowCardNumberError. The isAdded check covers the case where the fragment left
     * in the 10 ms before this runs.
     */
    private void showCardNumberError()
    {
        if (!isAdded()) return;

        mFindCardNumberTextView.setText(getString(R.string.login_step_one_card_number_error));
        mFindCardNumberTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.errorPink));

        // Animate
        Animation animation = AnimationUtils.loadAnimation(
                mActivity.getApplicationContext(),
                R.anim.error_animation);
        mFindCardNumberTextView.startAnimation(animation);
    }


    private void showPasswordError()
    {
        if (!isAdded()) return;

        // The view is made visible before the animation starts. The password handlers hide it
        // again.
        mTvPasswordError.setVisibility(View.VISIBLE);
        mTvPasswordError.setText(getString(R.string.login_step_one_password_error));

        // Animate
        Animation animation = AnimationUtils.loadAnimation(
                mActivity.getApplicationContext(),
                R.anim.error_animation);
        mTvPasswordError.startAnimation(animation);
    }

    //endregion


    //region Focus / ui state

    /**
     * Updates highlighted field state data.
     *
     * @param highlightedField
     */
    private void setHighlightedField(LoginStepOneFragment.HighlightedField
                                             highlightedField)
    {
        mHighlightedField = highlightedField;
        updateHighlight();
    }


    private void updateHighlight()
    {
        // The active field's layout gets a white background and the other stays transparent. Only
        // the two enum values exist, so one branch always applies.
        if (mHighlightedField == LoginStepOneFragment.HighlightedField
                .CARD_NUMBER) {
            mEnterCardNumberLayout.setBackgroundColor(Color.WHITE);
            mEnterPasswordLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (mHighlightedField == LoginStepOneFragment.HighlightedField
                .PASSWORD) {
            mEnterCardNumberLayout.setBackgroundColor(Color.TRANSPARENT);
            mEnterPasswordLayout.setBackgroundColor(Color.WHITE);
        }
    }


    private void scrollToYDelayed(int maxScroll)
    {
        // Smoothly scrolls vertically to maxScroll. x stays 0.
        scrollContainer.smoothScrollTo(0, maxScroll);
    }


    private void scrollToY(int maxScroll)
    {
        // Smoothly scrolls vertically to maxScroll, the same as scrollToYDelayed.
        scrollContainer.smoothScrollTo(0, maxScroll);
    }


    /** The y position to scroll to, read when the scroll runs so the layout is done. */
    private int currentMaxScroll()
    {
        // The continue button's y minus the footer's measured height minus a margin. For example,
        // with y 800, footer 120 and margin 16, it scrolls to 664.
        return (int) mContinueButton.getY() -
                mTvLegal.getMeasuredHeight() -
                getResources().getDimensionPixelSize(R.dimen.medium_small_margin);
    }


    private void focusView(View view)
    {
        // Only requests focus. The focus listeners then update the highlight and clear errors.
        view.requestFocus();
    }


    private void setShowCardNumberError(boolean
                                                showCardNumberError)
    {
        // Setting false only updates the flag. The callers reset the visible error text
        // themselves.
        mShowCardNumberError = showCardNumberError;
        if (mShowCardNumberError) {
            handler.postDelayed(this::showCardNumberError, 10);
        }
    }


    private void setShowPasswordError(boolean
                                              showPasswordError)
    {
        mShowPasswordError = showPasswordError;
        if (mShowPasswordError) {
            handler.postDelayed(this::showPasswordError, 10);
        }
    }


    /**
     * Updates state data for showing the progress view.
     *
     * @param showProgress
     */
    private void setShowProgress(boolean showProgress)
    {
        mShowProgress = showProgress;
        updateProgressVisibility();
    }


    /**
     * Switches progress view visibility to match state data.
     */
    private void updateProgressVisibility()
    {
        // The form and the progress layout are never visible together.
        mMainLayout.setVisibility(mShowProgress ? View.GONE : View.VISIBLE);
        mProgressLayout.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
    }

    //endregion


    //region Validation, calling API, moving to step two

    /**
     * Starts things off
     *
     * @param cardNumberString
     * @param passwordString
     */
    private void submitLogin(final String
                                     cardNumberString, final String passwordString)
    {
        // Nothing is sent if validation fails. The error displays are then already posted.
        if (validateInputs(cardNumberString, passwordString)) {
            setShowProgress(true);
            // The highlight goes back to the card field while the request is in progress.
            setHighlightedField(HighlightedField.CARD_NUMBER);

            //getting data for Login Analytics
            final LoginAnalyticsData.Data data = LoginAnalyticsData.collect(getContext());
            // Call login API step 1
            final String deviceInfo = Build.MANUFACTURER + " " + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE;

            // Sends both screen names, the device text, the five collected analytics values and
            // the request. Nothing is returned here, and the fragment reacts to later bus events
            // such as LoginStep1ResponseEvent.
            LoginApi.loginStep1(
                    AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_login_step1)),
                    AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_login_step2)),
                    deviceInfo,
                    data.first,
                    data.second,
                    data.third,
                    data.fourth,
                    data.fifth,
                    new LoginStep1Request(passwordString,
                            cardNumberString,
                            "O24")
            );
        }
    }


    private void clearCardNumber(boolean text)
    {
        // With text false, only the in-memory copy is dropped. The text watcher uses this to keep
        // the typed text.
        if (text) mEnterNumberEditText.setText("");
        savedCardNumber = null;
    }


    private String getSavedCardNumber()
    {
        // Builds the preferences object on each call with the activity. The result is null or
        // empty when no number is stored.
        final EncryptedPreferences preferences =
                new EncryptedPreferences(mActivity, "my-preferences", "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true);
        return preferences.getString("userNumber");
    }


    private boolean isValidCardNumber(String cardNumber)
    {
        // Exactly 10 characters, all digits: "0123456789" passes, while "01234 6789" and
        // "123456789" fail.
        return (cardNumber.length() == 10 && cardNumber.matches("\\d+"));
    }


    private boolean isValidPassword(String password)
    {
        // Only length is checked, so at least four characters of any kind pass. For example, "abc"
        // fails and "abcd" passes.
        return password.length() >= 4;
    }


    private boolean validateInputs(
            String cardNumber,
            String password)
    {
        boolean ok = true;

        // Both fields are checked before returning, so both errors can appear from one submit.
        if (cardNumber == null || !isValidCardNumber(cardNumber)) {
            ok = false;
            setShowCardNumberError(true);
        }

        if (password == null || !isValidPassword(password)) {
            ok = false;
            setShowPasswordError(true);
        }

        return ok;
    }


    public void resetFields()
    {
        // Clearing the number fires the text watcher, which also drops the in-memory card number.
        mEnterNumberEditText.setText("");
        mEnterPasswordEditText.setText("");
        focusView(mEnterNumberEditText);
    }


    private void showInitialFocus()
    {
        final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With a stored number, the keyboard goes to the password field and the number field stays
        // hidden. The number field is filled with the stored value so continueLogin can read it.
        // When that value has 10 characters, the text watcher keeps the in-memory copy.
        final String cardToken = getSavedCardNumber();
        if ((cardToken != null) && (!cardToken.isEmpty())) {
            imm.showSoftInput(mEnterPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
            mTvAccountNumberSaved.setVisibility(View.VISIBLE);
            mEnterNumberEditText.setVisibility(View.GONE);
            mFindCardNumberTextView.setVisibility(View.GONE);
            mEnterNumberEditText.setText(cardToken);
        } else {
            imm.showSoftInput(mEnterNumberEditText, InputMethodManager.SHOW_IMPLICIT);
            mTvAccountNumberSaved.setVisibility(View.GONE);
            mEnterNumberEditText.setVisibility(View.VISIBLE);
            mFindCardNumberTextView.setVisibility(View.VISIBLE);
        }
    }

    //endregion


    private void ensureAttached()
    {
        if (isAdded()) {
        }
    }


    @Subscribe
    public void onDialogResult(IntResultEvent intResultEvent)
    {
        final int resultId = intResultEvent.getResult();
        // Only result 12 is handled here. onIntResultEvent handles 13 from the same event type.
        if (resultId == 12) {
            mEnterPasswordEditText.requestFocus();
            // The keyboard is shown 200 ms after the focus request, once the field holds focus.
            mEnterPasswordEditText.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEnterPasswordEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }
    }
}
