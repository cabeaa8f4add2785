package ie.calronia.api.models.events;

import java.util.List;

import ie.calronia.api.models.StandardTransaction;

/** Posted on the bus with a bank account's lines between the dates asked (load more), for the call's request code. */
public class CustomStatementEvent {
    private final int requestCode;
    private final List<StandardTransaction> value;

    public CustomStatementEvent(int requestCode, List<StandardTransaction> value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public List<StandardTransaction> getTransactions() { return value; }
}
