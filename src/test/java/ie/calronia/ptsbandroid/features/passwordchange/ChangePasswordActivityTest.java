/*
 * Robolectric tests that drive ChangePasswordActivity through its three navigation steps against a
 * BankServer started for each test, with APIService pointed at it and a session opened by
 * TestLogin in setUp. A subscriber on the event bus copies login-step and API-error events into a
 * list. Tests clear that list before an action and then search it with find to learn the action's
 * outcome. Each test types into the new-password field, taps the continue button and waits for the
 * NavController to reach the next destination. Some tests then run login step one directly to see
 * which password the server now accepts.
 */
package ie.calronia.ptsbandroid.features.passwordchange;

import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import bank.server.BankServer;
import core.lib.api.client.LoginApi;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.ChangePasswordRequest;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.responses.LoginStep1Response;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.RequestSender;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.ChangePasswordActivity;

/** Changing the password through ChangePasswordActivity's three steps, against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Credentials handed to TestLogin.logIn in setUp. PASSWORD is also the old password that
     * loginStepOne later tries after a change.
     */
    private static final String CARD = "1234567890";
    private static final String PASSWORD = "secret1";
    private static final String PAN = "4000123412341234";
    /**
     * Step one accepts this value, so continue becomes enabled. Its lower-cased form is used in
     * step two to show that the two entries must match.
     */
    private static final String NEW_PASSWORD = "Harbour7Lights";

    /**
     * A fresh server per test, shut down in tearDown, so call counts and passwords start over each
     * time.
     */
    private BankServer server;
    /**
     * Stays null until start() runs. tearDown checks it before taking the activity down.
     */
    private ActivityController<ChangePasswordActivity> controller;
    /**
     * Events are appended in arrival order and find returns the first match, so tests clear this
     * list before the action whose result they want.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe public void on(LoginStep1ResponseEvent event) { events.add(event); }
        @Subscribe public void on(LoginStep2ResponseEvent event) { events.add(event); }
        @Subscribe public void on(ApiErrorResponseReceivedEvent event) { events.add(event); }
    };

    @Before
    public void setUp() throws Exception {
        // Started first because its base URL must be known before APIService is pointed at it.
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // Drops any session an earlier test left, so logIn starts from a logged-out state.
        APIService.getInstance().clearSession();
        // Registered before logIn; the events that login produces are then discarded by logIn's
        // events.clear().
        EventBusHolder.getBus().register(recorder);
        logIn();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity's teardown work happens before the
            // session is cleared.
            controller.pause().stop().destroy();
        }
        // Removes the recorder so it no longer collects events from the bus after this test.
        EventBusHolder.getBus().unregister(recorder);
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void theThreeStepsChangeThePassword() {
        ChangePasswordActivity activity = start();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // The flow opens on step one.
        assertEquals(R.id.destChangePasswordStepOneFragment, nav.getCurrentDestination().getId());

        type(activity, NEW_PASSWORD);
        View next = activity.findViewById(R.id.rl_continue_button);
        // Step one enables continue only for a password that passes its checks.
        assertTrue(next.isEnabled());
        next.performClick();
        // Navigation follows the click asynchronously, so the test polls for the step-two
        // destination instead of asserting at once.
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.destChangePasswordStepTwoFragment, 5000);

        // Looked up again because step two shows its own view under the same id.
        View confirm = activity.findViewById(R.id.rl_continue_button);
        // type writes into the view_new_password id, which on step two holds the confirmation
        // entry.
        type(activity, NEW_PASSWORD.toLowerCase());
        assertFalse(confirm.isEnabled()); // the two entries must match exactly
        type(activity, NEW_PASSWORD);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.destChangePasswordStepThreeFragment, 5000);
        // Exactly one change request reached the server, even though the flow took two taps.
        assertEquals(1, server.callCount("password/change"));

        // login step one now takes the new password and refuses the old one
        events.clear();
        // Success is shown by a LoginStep1ResponseEvent arriving.
        loginStepOne(NEW_PASSWORD);
        Screens.waitFor(() -> find(LoginStep1ResponseEvent.class) != null, 5000);
        // Cleared again so the error that follows can only come from the old-password attempt.
        events.clear();
        loginStepOne(PASSWORD);
        Screens.waitFor(() -> find(ApiErrorResponseReceivedEvent.class) != null, 5000);
        // The server answers the old password with status 401.
        assertEquals(401, find(ApiErrorResponseReceivedEvent.class).getResponseStatus());
        // Confirms that the old password produced no success event alongside the error.
        assertNull(find(LoginStep1ResponseEvent.class));
    }

    @Test
    public void aNewPasswordBreakingARuleIsRefused() {
        ChangePasswordActivity activity = start();
        View next = activity.findViewById(R.id.rl_continue_button);

        type(activity, "harbour7lights"); // no capital letter
        assertFalse(next.isEnabled());
        // Each rule has its own indicator. Here the upper-case one shows invalid while the
        // lower-case one shows valid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_password_upper_case_invalid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_password_lower_case_valid).getVisibility());

        type(activity, "Harbouuur7"); // three identical characters in a row
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_password_identical_character_invalid).getVisibility());

        // Meets every rule the screen checks, so continue is enabled.
        type(activity, "Harbour7");
        assertTrue(next.isEnabled());

        // the server keeps the same rules for a request that bypasses the screen
        RequestSender.send(new ChangePasswordRequest("p1", "p2", "Robolectric", "en", "mobile", "Android", "en_IE",
                "device-1", CARD, APIService.getAuthRequestInterceptor().getToken(), "harbour7lights"));
        // The screen is bypassed, so the server's answer arrives only as an error event on the
        // bus.
        Screens.waitFor(() -> find(ApiErrorResponseReceivedEvent.class) != null, 5000);
        ApiErrorResponseReceivedEvent error = find(ApiErrorResponseReceivedEvent.class);
        // The request code ties the error to the change-password call rather than some other
        // request.
        assertEquals(RequestSender.REQUEST_CODE_CHANGE_PASSWORD, error.getRequestCode());
        // The test expects validation code 5031 in the error data for this rejected password.
        assertTrue(error.getErrorData().containsValidationError(5031));

        events.clear();
        // The refused change left the old password working.
        loginStepOne(PASSWORD); // unchanged
        Screens.waitFor(() -> find(LoginStep1ResponseEvent.class) != null, 5000);
    }

    @Test
    public void backFromStepTwoShowsStepOneReadyToContinue() {
        ChangePasswordActivity activity = start();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        type(activity, NEW_PASSWORD);
        activity.findViewById(R.id.rl_continue_button).performClick();
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.destChangePasswordStepTwoFragment, 5000);

        // Back from step two returns to step one.
        activity.onBackPressed();
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.destChangePasswordStepOneFragment, 5000);

        // Step one must be shown idle, with the continue label showing and the spinner gone, not
        // left in its loading state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_continue_label).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_progress_spinner).getVisibility());
        assertTrue(activity.findViewById(R.id.rl_continue_button).isEnabled());
        // From step one, back leaves the flow and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private ChangePasswordActivity start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        // Runs the work queued during setup, such as the navigation host showing its first
        // fragment, before the test looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        ChangePasswordActivity activity = controller.get();
        // Guards against the activity closing itself on launch, for example when it finds no
        // session.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static void type(ChangePasswordActivity activity, String text) {
        EditText field = activity.findViewById(R.id.view_new_password);
        assertNotNull(field);
        // Replaces the whole text, so each call is a fresh entry rather than an append.
        field.setText(text);
        // Runs work the text change posted, so callers see updated buttons and rule icons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loginStepOne(String password) {
        // The outcome arrives on the bus: a LoginStep1ResponseEvent on success or an
        // ApiErrorResponseReceivedEvent on failure.
        LoginApi.loginStep1("login 1", "login 2", "Robolectric", "", "", "", "", "",
                new LoginStep1Request(password, CARD, "O24"));
    }

    /** Login steps one and two, as NetworkLayerTest makes them. */
    private void logIn() {
        TestLogin.logIn(CARD, PASSWORD, PAN);
        assertTrue(APIService.isLoggedIn());
        // Clears login events so they cannot satisfy a later find.
        events.clear();
    }

    /**
     * Scans in arrival order and returns the first event of the given class, or null when none has
     * arrived.
     */
    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }
}
