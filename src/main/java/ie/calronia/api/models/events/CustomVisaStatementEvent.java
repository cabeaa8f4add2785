package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.CustomVisaStatement;

/** Posted on the bus with a credit card's older lines (load more), for the call's request code. */
public class CustomVisaStatementEvent {
    private final int requestCode;
    private final CustomVisaStatement value;

    public CustomVisaStatementEvent(int requestCode, CustomVisaStatement value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public CustomVisaStatement getCustomStatement() { return value; }
}
