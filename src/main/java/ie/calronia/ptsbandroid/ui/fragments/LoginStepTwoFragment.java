/*
 * Shows three digit inputs labelled with the PAN positions from the arguments. It sends the
 * digits, with the card number and token from step one, through LoginApi and then reacts to bus
 * events. A LoginStep2ResponseEvent stores the card number in encrypted preferences, fills user
 * data on the application and starts SessionManager. It then picks the next screen and finishes
 * the host activity. API errors for the step-two request code show a refusal message before the
 * base handling runs.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.Date;

import core.lib.api.client.LoginApi;

import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.responses.LoginStep2Response;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.LoginCreatePasswordActivity;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.models.MobileInfo;
import ie.calronia.ptsbandroid.services.SessionManager;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * Login step two: the digits of the card's PAN at the three positions step one was given. On
 * success the card number is remembered, the session starts, and the user goes on to the screen
 * that asked for login, or home; a user whose password the bank set is first asked to create one.
 */
public class LoginStepTwoFragment extends PtsbBaseFragment {

    /**
     * Keys are prefixed with the class name so they cannot clash with other keys in the same
     * Bundle.
     */
    private static final String ARG_CARD_NUMBER = "LoginStepTwoFragment.cardNumber";
    private static final String ARG_PASSWORD = "LoginStepTwoFragment.password";
    private static final String ARG_TOKEN = "LoginStepTwoFragment.token";
    private static final String ARG_SESSION_ID = "LoginStepTwoFragment.sessionId";
    private static final String ARG_PAN_DIGITS = "LoginStepTwoFragment.panDigits";
    private static final String ARG_CALLING_ACTIVITY = "LoginStepTwoFragment.callingActivityName";

    private EditText[] digitFields;
    private TextView errorView;

    /**
     * All login state travels in the arguments Bundle, so it survives the fragment being
     * recreated.
     */
    public static LoginStepTwoFragment newInstance(String cardNumber, String password, String token, String sessionId,
                                                   int panDigit1, int panDigit2, int panDigit3) {
        LoginStepTwoFragment fragment = new LoginStepTwoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CARD_NUMBER, cardNumber);
        args.putString(ARG_PASSWORD, password);
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_SESSION_ID, sessionId);
        // The three positions are stored as one array and read back in onViewCreated to label
        // fields one to three, in that order.
        args.putIntArray(ARG_PAN_DIGITS, new int[]{panDigit1, panDigit2, panDigit3});
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes into the existing arguments, so it must be called after newInstance; requireArguments
     * throws if there are none.
     */
    public void setCallingActivityName(String callingActivityName) {
        requireArguments().putString(ARG_CALLING_ACTIVITY, callingActivityName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The array needs at least three entries, one per label. For example, positions {3, 7, 12}
        // label the fields 3, 7 and 12.
        int[] positions = requireArguments().getIntArray(ARG_PAN_DIGITS);
        digitFields = new EditText[]{view.findViewById(R.id.pan_digit_1), view.findViewById(R.id.pan_digit_2),
                view.findViewById(R.id.pan_digit_3)};
        TextView[] labels = {view.findViewById(R.id.pan_digit_1_label), view.findViewById(R.id.pan_digit_2_label),
                view.findViewById(R.id.pan_digit_3_label)};
        for (int i = 0; i < labels.length; i++) {
            // Each label is formatted from login_step_two_digit_label with that field's position.
            labels[i].setText(getString(R.string.login_step_two_digit_label, positions[i]));
        }
        errorView = view.findViewById(R.id.login_step_two_error);
        Button continueButton = view.findViewById(R.id.login_step_two_continue);
        continueButton.setOnClickListener(v -> submit());
        ViewUtils.setActionBarTitle(mActivity.getSupportActionBar(), getString(R.string.title_fragment_login_step_two));
    }

    private void submit() {
        String[] digits = new String[digitFields.length];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = digitFields[i].getText().toString().trim();
            // Exactly one ASCII digit per field: "7" passes, while "", "12" or "a" fail. The first
            // bad field stops the check and shows the error.
            if (!digits[i].matches("\\d")) {
                errorView.setText(R.string.login_step_two_digits_error);
                errorView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // The error is hidden before sending, so an old message does not stay up while the request
        // runs.
        errorView.setVisibility(View.GONE);
        Bundle args = requireArguments();
        // Only the card number, the token and the three digits are sent, with the digits in field
        // order.
        LoginApi.loginStep2(new LoginStep2Request(args.getString(ARG_CARD_NUMBER), args.getString(ARG_TOKEN),
                digits[0], digits[1], digits[2]), LoginApi.REQUEST_CODE_LOGIN_STEP_2);
    }

    @Subscribe
    public void onLoginStep2Response(LoginStep2ResponseEvent event) {
        LoginStep2Response response = event.getLoginStep2Response();
        Bundle args = requireArguments();
        new EncryptedPreferences(mActivity, "my-preferences", "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true)
                .putString("userNumber", args.getString(ARG_CARD_NUMBER));
        PtsbApplication application = mActivity.getPtsbApplication();
        application.setUserName(response.getFirstName());
        application.setMobileInfo(new MobileInfo(response.getMobileNumber()));
        // The launch date is the moment the step-two response was handled.
        application.setLaunchDate(new Date());
        // SessionManager is started as a service only after the application holds the user's name,
        // mobile info and launch date.
        mActivity.startService(new Intent(mActivity, SessionManager.class));

        String callingActivityName = args.getString(ARG_CALLING_ACTIVITY);
        // Creating a password takes priority over returning to the caller. For example, a response
        // that requires a new password still goes to LoginCreatePasswordActivity even when a
        // caller name is set, and that activity receives the name as an extra.
        if (response.isMustCreatePassword()) {
            Intent intent = new Intent(mActivity, LoginCreatePasswordActivity.class);
            intent.putExtra("calling_activity_name", callingActivityName);
            startActivity(intent);
        } else if (callingActivityName != null) {
            Intent intent = new Intent();
            // The stored name is resolved as a class in this app's package through the activity
            // context.
            intent.setClassName(mActivity, callingActivityName);
            startActivity(intent);
        } else {
            PtsbBaseActivity.navigateToHomeScreen(mActivity);
        }
        // Runs on every branch, so the host activity closes whichever screen comes next.
        mActivity.finish();
    }

    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        // Errors for other request codes return early and do not reach the base handler here.
        if (event.getRequestCode() != LoginApi.REQUEST_CODE_LOGIN_STEP_2) {
            return;
        }
        errorView.setText(R.string.login_step_two_refused);
        errorView.setVisibility(View.VISIBLE);
        // The base handling still runs after the refusal message is shown.
        super.handleApiErrorResponse(event);
    }
}
