/*
 * Pairs the 2FA token call's answer with its request code. Both are final and set only by the
 * constructor, so a subscriber matches the code before reading the token.
 */
package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.dp.TwoFATokenResponse;

/** The digital platform's 2FA identity of the logged-in user. */
public class TwoFATokenResponseEvent {
    private final int requestCode;
    private final TwoFATokenResponse twoFATokenResponse;

    public TwoFATokenResponseEvent(int requestCode, TwoFATokenResponse twoFATokenResponse) {
        this.requestCode = requestCode;
        this.twoFATokenResponse = twoFATokenResponse;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public TwoFATokenResponse getTwoFATokenResponse() {
        return twoFATokenResponse;
    }
}
