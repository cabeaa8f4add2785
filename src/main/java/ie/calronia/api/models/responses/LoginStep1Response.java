package ie.calronia.api.models.responses;

/** Step one's answer: the session, a token for step two, and the PAN positions (1-based) to ask. */
public class LoginStep1Response {
    private String sessionId;
    private String token;
    private int panDigit1;
    private int panDigit2;
    private int panDigit3;

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public int getPanDigit1() {
        return panDigit1;
    }

    public int getPanDigit2() {
        return panDigit2;
    }

    public int getPanDigit3() {
        return panDigit3;
    }
}
