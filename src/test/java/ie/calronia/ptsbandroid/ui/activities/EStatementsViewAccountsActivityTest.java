/*
 * Robolectric tests for the eStatements accounts screen, run against a local BankServer. setUp
 * starts the server, points APIService at it, clears any session, registers the event recorder and
 * logs in, and tearDown undoes these steps in reverse. Each test calls start() to launch the
 * activity and wait for its list, then reads the visible texts. The second test first signs an
 * account up through the API and waits for the response event so the screen's fetch sees the
 * change.
 */
package ie.calronia.ptsbandroid.ui.activities;

import ie.calronia.ptsbandroid.TestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.bus.EventBusHolder;
import bank.server.BankServer;
import ie.calronia.api.models.events.GetSignupForEstatementsResponseEvent;
import ie.calronia.api.service.APIService;
import ie.calronia.api.services.TransactionApi;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.models.MobileInfo;

/** The eStatements screen, logged in against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class EStatementsViewAccountsActivityTest {

    private static final String CARD = "1234567890";
    private static final String PAN = "4000123412341234";

    private BankServer server;
    private ActivityController<EStatementsViewAccountsActivity> controller;
    private final List<Object> events = new ArrayList<>();
    /**
     * Anonymous Otto subscriber that appends each signup response event to events, which find()
     * searches.
     */
    private final Object recorder = new Object() {
        @Subscribe public void on(GetSignupForEstatementsResponseEvent event) { events.add(event); }
    };

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        // The base URL must be set before logIn() so the login and later requests reach this
        // server; clearSession drops a session left by an earlier test.
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        EventBusHolder.getBus().register(recorder);
        logIn();
    }

    @After
    public void tearDown() throws Exception {
        // controller is only set by start(), so a test that never launches the activity skips the
        // teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBusHolder.getBus().unregister(recorder);
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void showsTheSignedUpAccountsGroupedAndOpensAnAccountsStatements() {
        EStatementsViewAccountsActivity activity = start();
        List<String> texts = Screens.visibleTexts(activity.getWindow().getDecorView());

        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Bank accounts", "Current Account - 5678", "Credit cards", "Visa Card - 9012")));
        assertFalse(texts.toString(), texts.contains("Demand Deposit - 7788")); // eligible, not signed up
        assertFalse(texts.toString(), texts.contains("Personal Loan - 3456")); // not eligible

        rowLabelled(activity, "Visa Card - 9012").performClick();
        // peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
        // then takes it.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EStatementsViewEStatementsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Visa Card - 9012", opened.getStringExtra(EStatementsViewEStatementsActivity.EXTRA_ACCOUNT_NAME));
        // The clicked Visa card row is expected to carry exactly one eStatement in the
        // serializable list extra.
        assertEquals(1, ((List<?>) opened.getSerializableExtra(EStatementsViewEStatementsActivity.EXTRA_ESTATEMENTS_LIST)).size());
    }

    @Test
    public void anAccountSignedUpOnTheServerIsListedNextTime() {
        TransactionApi.signUpForEStatements("test", "test", Arrays.asList("7788"), 41);
        // The screen is only started once the response event has arrived, so its account fetch
        // follows the signup.
        Screens.waitFor(() -> find(GetSignupForEstatementsResponseEvent.class) != null, 5000);

        List<String> texts = Screens.visibleTexts(start().getWindow().getDecorView());

        assertTrue(texts.toString(), texts.contains("Demand Deposit - 7788"));
    }

    private EStatementsViewAccountsActivity start() {
        // setup() drives the activity to resumed, and keeping the controller lets tearDown destroy
        // it.
        controller = Robolectric.buildActivity(EStatementsViewAccountsActivity.class).setup();
        EStatementsViewAccountsActivity activity = controller.get();
        // A shown list may not have its rows yet, so the wait also requires the known "Current
        // Account - 5678" row.
        Screens.waitFor(() -> activity.findViewById(com.nearform.ptsb.R.id.recycler_view).isShown()
                && Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Current Account - 5678"), 5000);
        return activity;
    }

    private static View rowLabelled(EStatementsViewAccountsActivity activity, String label) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.nearform.ptsb.R.id.recycler_view);
        // Only attached child views are searched, so a row scrolled out of the list ends in the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(com.nearform.ptsb.R.id.estatements_account_name);
            // contentEquals compares the String label with the CharSequence from getText().
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Login steps one and two, as the login screens make them; login keeps the user's mobile number. */
    private void logIn() {
        // A non-null mobile number shows the login finished both steps.
        assertNotNull(TestLogin.logIn(CARD, "secret1", PAN).getMobileNumber());
    }

    /**
     * Returns the first recorded event of the type, or null, which the wait at the signup test
     * polls against.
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
