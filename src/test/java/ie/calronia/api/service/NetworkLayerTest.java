/*
 * Runs the real API client classes against a local BankServer under Robolectric and checks their
 * answers by recording events from the shared bus. Each test starts a fresh server, points
 * APIService at it and clears any session. The recorder collects the listed event types in arrival
 * order, and await pumps the paused main looper until one of the wanted type shows up. Tests that
 * need a logged-in user call logIn first, which also empties the recorded events so later lookups
 * see only the test's own answers.
 */
package ie.calronia.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.client.network.requests.ErrorTracker;
import app.events.bus.EventBusHolder;
import bank.server.BankServer;
import core.lib.api.client.LoginApi;
import core.shared.network.api.KeepAliveApi;
import core.shared.network.api.SessionApi;
import core.shared.network.api.TokenApi;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.ApiResponseReceivedEvent;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.events.PreLaunchCheckerInfoResponseEvent;
import ie.calronia.api.models.events.TwoFATokenResponseEvent;
import ie.calronia.api.models.requests.EmptyBodyRequest;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.requests.LogoutRequest;
import ie.calronia.api.models.responses.LoginStep1Response;

/** The network layer against the bank server replacement: login, keep-alive, logout, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * This is the user id: sent in step one, reused in step two, and expected back as the
     * interceptor's username and as the 2FA token's user id.
     */
    private static final String CARD = "1234567890";
    private static final String PASSWORD = "secret1";
    /**
     * Step two picks its three digits from this number by 1-based position.
     */
    private static final String PAN = "4000123412341234";

    private BankServer server;
    /**
     * The recorder fills this list in arrival order. find returns the first match, so an older
     * event of a type hides newer ones until the list is cleared.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe public void on(LoginStep1ResponseEvent event) { events.add(event); }
        @Subscribe public void on(LoginStep2ResponseEvent event) { events.add(event); }
        @Subscribe public void on(ApiErrorResponseReceivedEvent event) { events.add(event); }
        @Subscribe public void on(ApiResponseReceivedEvent event) { events.add(event); }
        @Subscribe public void on(TwoFATokenResponseEvent event) { events.add(event); }
        @Subscribe public void on(PreLaunchCheckerInfoResponseEvent event) { events.add(event); }
    };

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // APIService is a shared instance, so a session left by an earlier test is removed before
        // this one runs.
        APIService.getInstance().clearSession();
        EventBusHolder.getBus().register(recorder);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHolder.getBus().unregister(recorder);
        server.shutdown();
    }

    @Test
    public void loginStepOneAndTwoLogTheUserIn() {
        // Step one's session id is put on APIService by hand before step two is sent.
        LoginStep1Response stepOne = loginStepOne(PASSWORD, LoginStep1ResponseEvent.class).getLoginStep1Response();
        APIService.getInstance().setSessionId(stepOne.getSessionId());

        LoginApi.loginStep2(stepTwoRequest(stepOne, PAN), 40);
        LoginStep2ResponseEvent stepTwo = await(LoginStep2ResponseEvent.class);

        assertEquals("Mary", stepTwo.getLoginStep2Response().getFirstName());
        assertTrue(APIService.isLoggedIn());
        assertEquals(CARD, APIService.getAuthRequestInterceptor().getUsername());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // loginStep1 takes no request code, so its error comes tagged with LoginApi's fixed
        // step-one code.
        ApiErrorResponseReceivedEvent error = loginStepOne("wrong-password", ApiErrorResponseReceivedEvent.class);

        assertEquals(LoginApi.REQUEST_CODE_LOGIN_STEP_1, error.getRequestCode());
        assertEquals(401, error.getResponseStatus());
        // Here the first validation error must carry id 5001, whereas step two's refusal is
        // checked for 5002 anywhere in the list.
        assertEquals(5001, error.getErrorData().getValidationErrors().get(0).getId());
        assertFalse(APIService.isLoggedIn());
    }

    @Test
    public void wrongPanDigitsAreRefused() {
        LoginStep1Response stepOne = loginStepOne(PASSWORD, LoginStep1ResponseEvent.class).getLoginStep1Response();
        APIService.getInstance().setSessionId(stepOne.getSessionId());
        String wrongPan = PAN.replaceAll("\\d", "9"); // this PAN has no 9

        LoginApi.loginStep2(stepTwoRequest(stepOne, wrongPan), 40);
        ApiErrorResponseReceivedEvent error = await(ApiErrorResponseReceivedEvent.class);

        assertEquals(40, error.getRequestCode());
        assertTrue(error.getErrorData().containsValidationError(5002));
        assertFalse(APIService.isLoggedIn());
    }

    @Test
    public void keepAliveThenLogoutEndsTheSession() {
        logIn();
        // Request code 7989 is checked again on the error after logout, showing that the code
        // travels with a failed call too.
        KeepAliveApi.sendKeepAlive(CARD, "device-1", new EmptyBodyRequest(), 7989);
        // Waits on both the server's count and the event, so the single keep-alive is known to
        // have reached the server.
        waitUntil(() -> server.callCount("session/keepalive") == 1 && find(ApiResponseReceivedEvent.class) != null);
        assertEquals(200, find(ApiResponseReceivedEvent.class).getStatusCode());
        assertNull(find(ApiErrorResponseReceivedEvent.class));

        // The logged-out state is asserted before any waiting, so logout must clear the session on
        // the calling thread; the server's logout call is checked only afterwards.
        SessionApi.logout(CARD, "logged out", new LogoutRequest());
        assertFalse(APIService.isLoggedIn());
        assertNull(APIService.getInstance().getSessionId());
        waitUntil(() -> server.callCount("session/logout") == 1);

        KeepAliveApi.sendKeepAlive(CARD, "device-1", new EmptyBodyRequest(), 7989);
        ApiErrorResponseReceivedEvent error = await(ApiErrorResponseReceivedEvent.class);
        assertEquals(7989, error.getRequestCode());
        assertEquals(401, error.getResponseStatus());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetriedOnce() {
        logIn();
        server.expireAccessTokens();

        TokenApi.requestTwoFAToken(55);
        TwoFATokenResponseEvent answer = await(TwoFATokenResponseEvent.class);

        assertEquals(CARD, answer.getTwoFATokenResponse().getUserId());
        assertEquals(1, server.callCount("dp/token/refresh"));
        // Two hits on dp/token/2fa: the first made with the expired token, the retry after the
        // single refresh.
        assertEquals(2, server.callCount("dp/token/2fa"));
    }

    @Test
    public void preLaunchCheckAnswersTheLoginFooter() {
        ErrorTracker.requestPreLaunchCheck("Android", "5.2.1", 322);
        PreLaunchCheckerInfoResponseEvent event = await(PreLaunchCheckerInfoResponseEvent.class);

        assertEquals(322, event.getRequestCode());
        assertTrue(event.getPreLaunchCheckerInfoResponse().isPlatformVersionIsSupported());
        assertTrue(event.getPreLaunchCheckerInfoResponse().getPreLaunchCheckerInfoDto().getLoginFooterText().contains("regulated"));
    }

    /**
     * Clearing the events drops both login answers, so the test's later find calls cannot match
     * them.
     */
    private void logIn() {
        LoginStep1Response stepOne = loginStepOne(PASSWORD, LoginStep1ResponseEvent.class).getLoginStep1Response();
        APIService.getInstance().setSessionId(stepOne.getSessionId());
        LoginApi.loginStep2(stepTwoRequest(stepOne, PAN), 40);
        await(LoginStep2ResponseEvent.class);
        events.clear();
    }

    private <T> T loginStepOne(String password, Class<T> answer) {
        LoginApi.loginStep1("login 1", "login 2", "Robolectric", "", "", "", "", "",
                new LoginStep1Request(password, CARD, "O24"));
        return await(answer);
    }

    /**
     * Positions from step one are 1-based: if it asks for digits 1, 5 and 16, the answers are '4',
     * '1' and '4', taken from charAt(0), charAt(4) and charAt(15).
     */
    private static LoginStep2Request stepTwoRequest(LoginStep1Response stepOne, String pan) {
        return new LoginStep2Request(CARD, stepOne.getToken(),
                String.valueOf(pan.charAt(stepOne.getPanDigit1() - 1)),
                String.valueOf(pan.charAt(stepOne.getPanDigit2() - 1)),
                String.valueOf(pan.charAt(stepOne.getPanDigit3() - 1)));
    }

    /**
     * Returns the first recorded event of the type, failing the test after the 5 s limit of
     * waitUntil.
     */
    private <T> T await(Class<T> type) {
        waitUntil(() -> find(type) != null);
        return find(type);
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    /** Robolectric's main looper is paused: run it until the answer arrived (at most 5 s). */
    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the tasks queued on the main looper, where the answers are delivered, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested after the condition, so an answer found on the last pass
            // still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 5 s");
            }
            try {
                // Gives the network threads time to finish before the looper is idled again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
