/*
 * Logs in through LoginApi without any screen. logIn registers a fresh instance on the event bus,
 * and its two subscriber methods store each step's response as it arrives. Step one's session ID
 * is set on APIService, then step two sends step one's token and the three PAN digits step one
 * asked for. The instance is unregistered in finally, even when a wait times out.
 */
package ie.calronia.ptsbandroid;

import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import core.lib.api.client.LoginApi;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.responses.LoginStep1Response;
import ie.calronia.api.models.responses.LoginStep2Response;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.models.MobileInfo;

/** Logs a user in through the app's LoginApi steps one and two against the running server replacement. */
public final class TestLogin {

    private LoginStep1Response stepOne;
    private LoginStep2Response stepTwo;

    private TestLogin() {
    }

    @Subscribe
    public void on(LoginStep1ResponseEvent event) {
        stepOne = event.getLoginStep1Response();
    }

    @Subscribe
    public void on(LoginStep2ResponseEvent event) {
        stepTwo = event.getLoginStep2Response();
    }

    /** Returns step two's answer; the user's mobile number is kept as the login screen keeps it. */
    public static LoginStep2Response logIn(String card, String password, String pan) {
        TestLogin login = new TestLogin();
        EventBusHolder.getBus().register(login);
        try {
            LoginApi.loginStep1("login 1", "login 2", "Robolectric", "", "", "", "", "",
                    new LoginStep1Request(password, card, "O24"));
            // Polls for up to 5000 ms; no answer throws an AssertionError, and finally still
            // unregisters the listener.
            Screens.waitFor(() -> login.stepOne != null, 5000);
            APIService.getInstance().setSessionId(login.stepOne.getSessionId());
            // Digit positions are 1-based, so a position of 1 selects pan.charAt(0).
            LoginApi.loginStep2(new LoginStep2Request(card, login.stepOne.getToken(),
                    String.valueOf(pan.charAt(login.stepOne.getPanDigit1() - 1)),
                    String.valueOf(pan.charAt(login.stepOne.getPanDigit2() - 1)),
                    String.valueOf(pan.charAt(login.stepOne.getPanDigit3() - 1))), LoginApi.REQUEST_CODE_LOGIN_STEP_2);
            Screens.waitFor(() -> login.stepTwo != null, 5000);
        } finally {
            EventBusHolder.getBus().unregister(login);
        }
        PtsbApplication.getInstance().setMobileInfo(new MobileInfo(login.stepTwo.getMobileNumber()));
        return login.stepTwo;
    }
}
