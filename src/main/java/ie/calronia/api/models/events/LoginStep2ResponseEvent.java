package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.LoginStep2Response;

/** Login step two accepted the PAN digits: the user is logged in. */
public class LoginStep2ResponseEvent {
    private final int requestCode;
    private final LoginStep2Response loginStep2Response;

    public LoginStep2ResponseEvent(int requestCode, LoginStep2Response loginStep2Response) {
        this.requestCode = requestCode;
        this.loginStep2Response = loginStep2Response;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public LoginStep2Response getLoginStep2Response() {
        return loginStep2Response;
    }
}
