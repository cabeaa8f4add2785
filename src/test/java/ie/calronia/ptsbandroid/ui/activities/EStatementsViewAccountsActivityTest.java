package ie.calronia.ptsbandroid.ui.activities;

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
import java.util.function.BooleanSupplier;

import app.events.bus.EventBusHolder;
import bank.server.BankServer;
import core.lib.api.client.LoginApi;
import ie.calronia.api.models.events.GetSignupForEstatementsResponseEvent;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.responses.LoginStep1Response;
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
    private final Object recorder = new Object() {
        @Subscribe public void on(LoginStep1ResponseEvent event) { events.add(event); }
        @Subscribe public void on(LoginStep2ResponseEvent event) { events.add(event); }
        @Subscribe public void on(GetSignupForEstatementsResponseEvent event) { events.add(event); }
    };

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        EventBusHolder.getBus().register(recorder);
        logIn();
    }

    @After
    public void tearDown() throws Exception {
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
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EStatementsViewEStatementsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Visa Card - 9012", opened.getStringExtra(EStatementsViewEStatementsActivity.EXTRA_ACCOUNT_NAME));
        assertEquals(1, ((List<?>) opened.getSerializableExtra(EStatementsViewEStatementsActivity.EXTRA_ESTATEMENTS_LIST)).size());
    }

    @Test
    public void anAccountSignedUpOnTheServerIsListedNextTime() {
        TransactionApi.signUpForEStatements("test", "test", Arrays.asList("7788"), 41);
        waitUntil(() -> find(GetSignupForEstatementsResponseEvent.class) != null);

        List<String> texts = Screens.visibleTexts(start().getWindow().getDecorView());

        assertTrue(texts.toString(), texts.contains("Demand Deposit - 7788"));
    }

    private EStatementsViewAccountsActivity start() {
        controller = Robolectric.buildActivity(EStatementsViewAccountsActivity.class).setup();
        EStatementsViewAccountsActivity activity = controller.get();
        waitUntil(() -> activity.findViewById(com.nearform.ptsb.R.id.recycler_view).isShown()
                && Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Current Account - 5678"));
        return activity;
    }

    private static View rowLabelled(EStatementsViewAccountsActivity activity, String label) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.nearform.ptsb.R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(com.nearform.ptsb.R.id.estatements_account_name);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Login steps one and two, as the login screens make them; login keeps the user's mobile number. */
    private void logIn() {
        LoginApi.loginStep1("login 1", "login 2", "Robolectric", "", "", "", "", "",
                new LoginStep1Request("secret1", CARD, "O24"));
        waitUntil(() -> find(LoginStep1ResponseEvent.class) != null);
        LoginStep1Response stepOne = find(LoginStep1ResponseEvent.class).getLoginStep1Response();
        APIService.getInstance().setSessionId(stepOne.getSessionId());
        LoginApi.loginStep2(new LoginStep2Request(CARD, stepOne.getToken(),
                String.valueOf(PAN.charAt(stepOne.getPanDigit1() - 1)),
                String.valueOf(PAN.charAt(stepOne.getPanDigit2() - 1)),
                String.valueOf(PAN.charAt(stepOne.getPanDigit3() - 1))), 40);
        waitUntil(() -> find(LoginStep2ResponseEvent.class) != null);
        LoginStep2ResponseEvent stepTwo = find(LoginStep2ResponseEvent.class);
        assertNotNull(stepTwo.getLoginStep2Response().getMobileNumber());
        PtsbApplication.getInstance().setMobileInfo(new MobileInfo(stepTwo.getLoginStep2Response().getMobileNumber()));
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    /** Robolectric's main looper is paused: run it until the condition holds (at most 5 s). */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 5 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
