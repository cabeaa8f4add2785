package ie.calronia.api.models.responses;

import ie.calronia.api.models.responses.dp.OTKTokenResponse;

/** Step two's answer: who logged in, and the access token pair for the logged-in calls. */
public class LoginStep2Response {
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private OTKTokenResponse token;
    /** The user's password was set by the bank: they must create their own. */
    private boolean mustCreatePassword;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public OTKTokenResponse getToken() {
        return token;
    }

    public boolean isMustCreatePassword() {
        return mustCreatePassword;
    }
}
