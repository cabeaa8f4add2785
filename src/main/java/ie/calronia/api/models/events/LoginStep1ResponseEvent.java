/*
 * Carries login step one's answer together with the request code the call was made with.
 */
package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.LoginStep1Response;

/** Login step one accepted the card number and password. */
public class LoginStep1ResponseEvent {
    /**
     * Handed back unchanged, so a subscriber compares it with its own code before acting on the
     * event.
     */
    private final int requestCode;
    private final LoginStep1Response loginStep1Response;

    public LoginStep1ResponseEvent(int requestCode, LoginStep1Response loginStep1Response) {
        this.requestCode = requestCode;
        this.loginStep1Response = loginStep1Response;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public LoginStep1Response getLoginStep1Response() {
        return loginStep1Response;
    }
}
