package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.MiniStatementResponse;

/** Posted on the bus with an account's most recent lines, for the call's request code. */
public class MiniStatementResponseEvent {
    private final int requestCode;
    private final MiniStatementResponse value;

    public MiniStatementResponseEvent(int requestCode, MiniStatementResponse value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public MiniStatementResponse getMiniStatementResponse() { return value; }
}
