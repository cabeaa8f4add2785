/*
 * Robolectric tests for LoginCreatePasswordActivity, the prompt that follows login for the user
 * with these credentials, each run against a fresh BankServer. The first test enters the card and
 * password in LoginActivity and then fills the three PAN digits the screen asks for. It follows
 * each started intent by hand to the prompt and on to ChangePasswordActivity, checking that the
 * calling_activity_name extra survives every hop. The second test logs in through TestLogin and
 * checks that the prompt's logout item ends the session. Every activity is started through
 * start(), which records its controller for tearDown.
 */
package ie.calronia.ptsbandroid.features.passwordchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.ChangePasswordActivity;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.LoginCreatePasswordActivity;
import ie.calronia.ptsbandroid.ui.activities.LoginActivity;
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity;

/** A user whose password the bank set is asked after login to create one, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginCreatePasswordActivityTest {

    /**
     * The server answers this user's login with the create-password prompt, as the first test
     * shows.
     */
    private static final String CARD = "3456789012";
    private static final String PASSWORD = "Bank4567";
    private static final String PAN = "4000555566667777";

    private BankServer server;
    /**
     * Holds the controller of each activity start() created, in start order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Only activities not yet destroyed are taken through pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. Unlike the payment tests, no extra settling
        // follows here.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @Test
    public void theFlaggedUsersLoginLandsOnThePromptWhichContinuesToThePasswordChange() {
        // Names the screen the user was heading to; later asserts check that each started intent
        // carries it on.
        Intent toLogin = new Intent().putExtra("calling_activity_name", TravelNoteActivity.class.getName());
        LoginActivity login = start(LoginActivity.class, toLogin);
        Screens.waitFor(() -> login.findViewById(R.id.main_layout).isShown(), 5000);
        ((EditText) login.findViewById(R.id.enter_number_edit_text)).setText(CARD);
        ((EditText) login.findViewById(R.id.enter_password_edit_text)).setText(PASSWORD);
        login.findViewById(R.id.continue_button).performClick();
        // Advances the main looper's clock by 300 ms so delayed work after continue runs before
        // the test looks for step two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.waitFor(() -> login.findViewById(R.id.pan_digit_1) != null, 5000);
        // Fields and labels are paired by index, so fields[i] receives the digit that labels[i]
        // asks for.
        int[] fields = {R.id.pan_digit_1, R.id.pan_digit_2, R.id.pan_digit_3};
        int[] labels = {R.id.pan_digit_1_label, R.id.pan_digit_2_label, R.id.pan_digit_3_label};
        for (int i = 0; i < 3; i++) {
            // Every non-digit is stripped from the label, leaving the 1-based PAN position. A
            // label whose digits are 7 gives charAt(6) of PAN, which is '5'.
            int position = Integer.parseInt(((TextView) login.findViewById(labels[i])).getText().toString().replaceAll("\\D", ""));
            ((EditText) login.findViewById(fields[i])).setText(String.valueOf(PAN.charAt(position - 1)));
        }
        login.findViewById(R.id.login_step_two_continue).performClick();
        // LoginActivity finishes once step two succeeds, which marks the point where its next
        // intent exists.
        Screens.waitFor(login::isFinishing, 5000);

        // Robolectric records the started intent without launching it, so the test starts the
        // prompt from it by hand.
        Intent prompt = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginCreatePasswordActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(TravelNoteActivity.class.getName(), prompt.getStringExtra("calling_activity_name"));
        // Started from the recorded intent so its extras reach the prompt.
        LoginCreatePasswordActivity activity = start(LoginCreatePasswordActivity.class, prompt);
        assertEquals(activity.getString(R.string.change_password_create_password_navigation_title),
                activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.login_create_password_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce re-enables taps on the main looper
        // The prompt hands over to the change flow.
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // the prompt's fragment was handed the calling screen under its own name (it went into onNewPassword)
        assertEquals(TravelNoteActivity.class.getName(), change.getStringExtra("calling_activity_name"));
        // The prompt closes itself when it hands over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itsLogoutItemLogsOut() {
        // This test skips LoginActivity, so it logs in directly. An empty Intent then starts the
        // prompt.
        TestLogin.logIn(CARD, PASSWORD, PAN);
        LoginCreatePasswordActivity activity = start(LoginCreatePasswordActivity.class, new Intent());
        assertTrue(APIService.isLoggedIn());

        // A RoboMenuItem carrying the logout id stands in for the user picking the menu entry.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.LogoutButton));
        // The logout request reaches the server asynchronously, so the test waits for the call
        // count.
        Screens.waitFor(() -> server.callCount("session/logout") == 1, 5000);
        // Gives the work that follows the server's answer 100 ms of looper time to run before the
        // session is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(APIService.isLoggedIn());
        // slip mended: the logged-out user stayed on the prompt
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
