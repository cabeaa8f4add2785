/*
 * Runs login through the real screens against a fresh BankServer. The home screen's login button
 * opens LoginActivity, and step one sends card number and password. Step two asks for three digits
 * of the card PAN at positions shown in labels, and success returns to MainActivity. setUp
 * launches home and keeps its controller in a list so tearDown can take every activity down
 * according to its lifecycle state, clear the session and shut the server down. Tests cover a
 * successful login, refused and too-short passwords, a gateway error, logout followed by a second
 * login, and the inactivity warning and background logout.
 */
package ie.calronia.ptsbandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.services.SessionManager;
import ie.calronia.ptsbandroid.ui.activities.LoginActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.fragments.LoginStepTwoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login from the home screen, a refused password, logout, and the session's inactivity timeout. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    private static final String CARD = "1234567890";
    private static final String PASSWORD = "secret1";
    /**
     * Digits of this PAN answer step two's prompts; position p shown in a label maps to
     * PAN.charAt(p - 1).
     */
    private static final String PAN = "4000123412341234";

    private BankServer server;
    /**
     * Every activity built in a test, home first; tearDown walks them in this order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        controllers.add(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // The state is read once before any call, so a resumed activity gets pause, stop and
            // destroy in turn, a stopped one only destroy, and a destroyed one nothing.
            androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                controller.stop();
            }
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) {
                controller.destroy();
            }
        }
        // Clears the session on APIService.getInstance() so one test's login does not carry into
        // the next.
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    /** Taps the home screen's Login/Logout action and returns the screen it started, if any. */
    private Intent tapLoginButton() {
        home.get().findViewById(R.id.LoginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no activity, which is what a logout tap gives.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private LoginActivity stepOne(String password) {
        Intent intent = tapLoginButton();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Home is stopped by hand as if LoginActivity covered it; logIn restarts and resumes it at
        // the end.
        home.pause().stop();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        controllers.add(login);
        LoginActivity activity = login.get();
        // Waits up to 5000 ms for the main layout to show, so the fields below are visible before
        // text is entered.
        Screens.waitFor(() -> activity.findViewById(R.id.main_layout).isShown(), 5000);
        EditText card = activity.findViewById(R.id.enter_number_edit_text);
        if (card.isShown()) { // hidden when the card number is remembered
            card.setText(CARD);
        }
        ((EditText) activity.findViewById(R.id.enter_password_edit_text)).setText(password);
        activity.findViewById(R.id.continue_button).performClick();
        // 300 ms lets the click's posted work run; callers then wait for the server's answer
        // themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private void logIn() {
        LoginActivity activity = stepOne(PASSWORD);
        // pan_digit_1 is found only once step two is shown, so the lookup turns non-null when step
        // one succeeded.
        Screens.waitFor(() -> activity.findViewById(R.id.pan_digit_1) != null, 5000);
        // step one's delayed scroll falls due while step two shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int[] fields = {R.id.pan_digit_1, R.id.pan_digit_2, R.id.pan_digit_3};
        int[] labels = {R.id.pan_digit_1_label, R.id.pan_digit_2_label, R.id.pan_digit_3_label};
        for (int i = 0; i < 3; i++) {
            String label = ((TextView) activity.findViewById(labels[i])).getText().toString();
            // Strips every non-digit from the label to get the 1-based position; a label whose
            // only digit is 4 makes the field take PAN.charAt(3), which is 0.
            int position = Integer.parseInt(label.replaceAll("\\D", ""));
            ((EditText) activity.findViewById(fields[i])).setText(String.valueOf(PAN.charAt(position - 1)));
        }
        activity.findViewById(R.id.login_step_two_continue).performClick();
        // Success finishes LoginActivity, whose next started activity must be MainActivity before
        // home is restarted and resumed.
        Screens.waitFor(activity::isFinishing, 5000);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> homeTexts() {
        return Screens.visibleTexts(home.get().getWindow().getDecorView());
    }

    @Test
    public void logInFromTheHomeScreenShowsTheLoggedInHome() {
        logIn();
        assertTrue(APIService.isLoggedIn());
        // Expects the greeting formatted with the first name the server returns for this card.
        assertTrue(homeTexts().contains(home.get().getString(R.string.hi, "Mary")));
        assertTrue(homeTexts().contains(home.get().getString(R.string.drawer_logout)));
        // the card number is remembered for the next login
        assertEquals(CARD, ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity.getUserCardNumber(home.get()));
    }

    @Test
    public void aWrongPasswordIsRefusedOnStepOne() {
        LoginActivity activity = stepOne("wrong-password");
        TextView error = activity.findViewById(R.id.find_card_number_text_view);
        // Exact text the refusal puts in the card-number hint view; the wait compares it each time
        // the looper idles.
        String refusal = "The card number or password you entered is incorrect.";
        Screens.waitFor(() -> refusal.equals(error.getText().toString()), 5000);
        assertFalse(APIService.isLoggedIn());
        // No step two fragment shows the refusal stopped the flow at step one.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof LoginStepTwoFragment));
    }

    /** An error page from in front of the bank, with no error body of its own, is still shown. */
    @Test
    public void aGatewayErrorOnStepOneIsShown() {
        // The server answers login/step1 with 503 and no error body of the app's own; the error
        // dialog fragment must still appear.
        server.takeDown("login/step1", 503, "Service Unavailable");
        LoginActivity activity = stepOne(PASSWORD);
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null, 5000);
        assertFalse(APIService.isLoggedIn());
    }

    /** Slip mended: the password field's tap after a password error put back the forgotten text without its links. */
    @Test
    public void aTooShortPasswordIsFlaggedAndTheForgottenLinksStay() {
        LoginActivity activity = stepOne("abc");
        assertFalse(APIService.isLoggedIn());
        activity.findViewById(R.id.enter_password_edit_text).performClick();
        CharSequence links = ((TextView) activity.findViewById(R.id.tv_forgot_password)).getText();
        // After the field tap the forgot text must still carry both clickable spans.
        assertEquals(2, ((Spanned) links).getSpans(0, links.length(), ClickableSpan.class).length);
    }

    @Test
    public void logOutFromTheHomeMenuEndsTheSessionAndTheCardIsRememberedForTheNext() {
        logIn();
        // When logged in the same button logs out and starts no activity, so the next started
        // intent is null.
        assertEquals(null, tapLoginButton());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(APIService.isLoggedIn());
        assertTrue(homeTexts().contains(home.get().getString(R.string.main_logged_out_title)));
        // The logout request reaches the server in the background, so the count is polled until
        // exactly one call is recorded.
        Screens.waitFor(() -> server.callCount("session/logout") == 1, 5000);

        // again, with the card number remembered (slip mended: step one's pending scroll crashed)
        logIn();
        assertTrue(APIService.isLoggedIn());
    }

    @Test
    public void inactivityWarnsAfterFourMinutesAndLogsOutInTheBackground() {
        logIn();
        // SessionManager is created and started with flags 0 and start ID 1 so its inactivity
        // timing runs alongside the logged-in home.
        ServiceController<SessionManager> session = Robolectric.buildService(SessionManager.class).create().startCommand(0, 1);
        // 241 seconds is just past four minutes: the warning dialog must be showing while the
        // session is still live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("inactivity_alert"));
        assertTrue(APIService.isLoggedIn());

        // the background logout job runs 250 to 280 seconds after the last interaction
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertFalse(APIService.isLoggedIn());
        assertTrue(homeTexts().contains(home.get().getString(R.string.main_welcome_title)));
        session.destroy();
    }
}
