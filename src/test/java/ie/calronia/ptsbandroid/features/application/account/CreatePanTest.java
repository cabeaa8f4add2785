/*
 * Starts each test on the create-PAN screen with a new applicant's details set and the API pointed
 * at a local bank server. The tests type PANs with the shared helper from ResumeApplicationTest
 * and follow the nav controller through create, confirm and the SMS code screen. Server counters
 * show how many texts were sent and which code was texted last. Firebase's logged events show what
 * leaving the screen reports.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nearform.ptsb.R;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new applicant creates the PAN they will resume with, and confirms it. */
@RunWith(RobolectricTestRunner.class)
public class CreatePanTest {

    /**
     * Local bank server; it counts texts and keeps the codes sent, keyed by the full mobile
     * number.
     */
    private BankServer server;
    private ActivityController<ApplicationActivity> controller;
    private ApplicationActivity activity;
    /**
     * Nav controller of the body nav host, found once in setUp and reused, because every screen of
     * this flow lives in the same host.
     */
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // The applicant's mobile given here comes back on the server with 353 in front (for
        // example 871112223 becomes 353871112223), which is the key the text lookups below use.
        NewApplicant.details("871112223");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationCreatePANFragment);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        activity = controller.get();
        nav = Navigation.findNavController(activity, R.id.container_body_nav);
        // The short settle lets the first screen finish drawing before a test types into it.
        Screens.settle(100);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void aPanThatDoesNotMatchItsConfirmationIsRefused() {
        View next = activity.findViewById(R.id.btn_continue);
        ResumeApplicationTest.typePan(activity, "123456");
        // The app rejects 123456 while it accepts 135246, as the next check shows; both are six
        // digits.
        assertFalse("a run of digits is refused", next.isEnabled());
        ResumeApplicationTest.typePan(activity, "135246");
        assertTrue(next.isEnabled());
        next.performClick();
        Screens.settle(100);
        // A valid PAN moves on to the confirmation screen, where the same PAN must be typed again.
        assertEquals(R.id.applicationConfirmPANFragment, nav.getCurrentDestination().getId());

        // 135247 differs from the first PAN only in its last digit; the mismatch shows the error
        // text, keeps continue disabled and stays on the confirm screen.
        ResumeApplicationTest.typePan(activity, "135247");
        TextView error = activity.findViewById(R.id.tv_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.account_application_confirm_pan_error_invalid), error.getText().toString());
        assertFalse(activity.findViewById(R.id.btn_continue).isEnabled());
        assertEquals(R.id.applicationConfirmPANFragment, nav.getCurrentDestination().getId());
    }

    /** A confirmed PAN leads to the code screen: one code is texted, and it opens the identity step. */
    @Test
    public void aConfirmedPanTextsOneCode() {
        // The same PAN is typed on create and on confirm, so the pair matches and confirm sends
        // the code.
        ResumeApplicationTest.typePan(activity, "135246");
        activity.findViewById(R.id.btn_continue).performClick();
        Screens.settle(100);
        ResumeApplicationTest.typePan(activity, "135246");
        activity.findViewById(R.id.btn_continue).performClick();
        // The wait ends as soon as one text is counted; the settle then gives a second send time
        // to appear, so the exact count of 1 catches a duplicate.
        Screens.waitFor(() -> server.resumeRoutes().textsSent("353871112223") > 0, 10_000);
        Screens.settle(300);
        assertEquals(R.id.applicationSMSConfirmationFragment, nav.getCurrentDestination().getId());
        assertEquals(1, server.resumeRoutes().textsSent("353871112223"));

        ((EditText) activity.findViewById(R.id.edit_text_code)).setText(server.resumeRoutes().lastCode("353871112223"));
        // The code typed above is the last one the server recorded for this number, so it is
        // always the one just sent.
        activity.findViewById(R.id.button_continue).performClick();
        // A correct code moves the applicant on to the identity step.
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.applicationNextStepsIdentityFragment, 10_000);
    }

    /** Leaving the create step reports whether the PAN shown was invalid (it was reported the wrong way round). */
    @Test
    public void leavingWithAnInvalidPanReportsItInvalid() {
        // 111111 is a PAN the screen treats as invalid.
        ResumeApplicationTest.typePan(activity, "111111");
        // Earlier events are cleared so the last logged event is the one sent on leaving.
        FirebaseAnalytics.clearLogged();
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.settle(100);

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // The flag sits in the event's params under the key named by the ca_invalid_pan string and
        // is compared as the string "true", not a boolean.
        String invalid = events.get(events.size() - 1).params.getString(activity.getString(R.string.ca_invalid_pan));
        assertEquals("true", invalid);
    }
}
