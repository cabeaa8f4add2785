package ie.calronia.ptsbandroid.features.managecardsandpins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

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
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.responses.LoginStep1Response;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities.ManageCardsAndPinsActivity;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments.LostStolenCardFragment;

/** Cards and PINs, logged in against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ManageCardsAndPinsActivityTest {

    private BankServer server;
    private ActivityController<ManageCardsAndPinsActivity> controller;
    private final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe public void on(LoginStep1ResponseEvent event) { events.add(event); }
        @Subscribe public void on(LoginStep2ResponseEvent event) { events.add(event); }
    };

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        EventBusHolder.getBus().register(recorder);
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
    public void showsTheLoggedInUsersCards() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Current Account"));
        assertTrue(texts.toString(), texts.contains("MARY MURPHY"));
        assertTrue(texts.toString(), texts.contains("View PIN"));
        ViewPager2 pager = activity.findViewById(R.id.viewpager_cards);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
    }

    @Test
    public void lostOrStolenOpensItsScreen() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        activity.findViewById(R.id.mi_lost_stolen).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof LostStolenCardFragment, 5000);
        Screens.waitFor(() -> texts(activity).contains("Call now"), 5000);
    }

    @Test
    public void aUserWithoutCardsIsToldHowToGetOne() {
        logIn("2345678901", "letmein2", "4000987698769876");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> activity.findViewById(R.id.container_empty).isShown(), 5000);
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
    }

    /** Slip mended: an error answer that is not the bank's error body used to crash the screen. */
    @Test
    public void anErrorAnswerWithoutErrorDataIsShownNotACrash() {
        logIn("1234567890", "secret1", "4000123412341234");
        server.takeDown("cards", 503, "Service Unavailable");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null, 5000);
        assertFalse(activity.isFinishing());
    }

    /** Slip mended: a refused cards call left the first-load spinner on for good. */
    @Test
    public void aRefusedCardsCallEndsTheLoading() {
        logIn("1234567890", "secret1", "4000123412341234");
        APIService.getInstance().setSessionId("no-such-session"); // the bank refuses: 401, 5010
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error") != null, 5000);
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
        assertFalse(activity.findViewById(R.id.container_empty).isShown());
    }

    private ManageCardsAndPinsActivity start() {
        assertTrue(APIService.isLoggedIn());
        controller = Robolectric.buildActivity(ManageCardsAndPinsActivity.class).setup();
        return controller.get();
    }

    private static Fragment currentScreen(ManageCardsAndPinsActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static List<String> texts(ManageCardsAndPinsActivity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Login steps one and two, as the login screens make them. */
    private void logIn(String card, String password, String pan) {
        LoginApi.loginStep1("login 1", "login 2", "Robolectric", "", "", "", "", "",
                new LoginStep1Request(password, card, "O24"));
        Screens.waitFor(() -> find(LoginStep1ResponseEvent.class) != null, 5000);
        LoginStep1Response stepOne = find(LoginStep1ResponseEvent.class).getLoginStep1Response();
        APIService.getInstance().setSessionId(stepOne.getSessionId());
        LoginApi.loginStep2(new LoginStep2Request(card, stepOne.getToken(),
                String.valueOf(pan.charAt(stepOne.getPanDigit1() - 1)),
                String.valueOf(pan.charAt(stepOne.getPanDigit2() - 1)),
                String.valueOf(pan.charAt(stepOne.getPanDigit3() - 1))), 40);
        Screens.waitFor(() -> find(LoginStep2ResponseEvent.class) != null, 5000);
        assertNotNull(find(LoginStep2ResponseEvent.class).getLoginStep2Response());
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }
}
