package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.VisaStatement;

/** Posted on the bus with a credit card's first statement, for the call's request code. */
public class VisaStatementEvent {
    private final int requestCode;
    private final VisaStatement value;

    public VisaStatementEvent(int requestCode, VisaStatement value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public VisaStatement getVisaStatement() { return value; }
}
