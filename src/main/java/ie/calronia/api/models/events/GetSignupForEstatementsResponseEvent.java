package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.GetSignUpForEStatementsResponse;

/** Posted on the bus with the user's eStatement sign-up state, for the call's request code. */
public class GetSignupForEstatementsResponseEvent {
    private final int requestCode;
    private final GetSignUpForEStatementsResponse response;

    public GetSignupForEstatementsResponseEvent(int requestCode, GetSignUpForEStatementsResponse response) {
        this.requestCode = requestCode;
        this.response = response;
    }

    public int getRequestCode() { return requestCode; }
    public GetSignUpForEStatementsResponse getGetSignUpForEStatementsResponse() { return response; }
}
