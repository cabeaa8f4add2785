package ie.calronia.api.models.events;

import ie.calronia.api.models.MortgageStatement;

/** Posted on the bus with a mortgage's statement, for the call's request code. */
public class MortgageStatementEvent {
    private final int requestCode;
    private final MortgageStatement value;

    public MortgageStatementEvent(int requestCode, MortgageStatement value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public MortgageStatement getMortgageStatement() { return value; }
}
