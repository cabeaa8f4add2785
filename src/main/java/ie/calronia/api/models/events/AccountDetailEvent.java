package ie.calronia.api.models.events;

import ie.calronia.api.models.AccountDetail;

/** Posted on the bus with an account's details, for the call's request code. */
public class AccountDetailEvent {
    private final int requestCode;
    private final AccountDetail value;

    public AccountDetailEvent(int requestCode, AccountDetail value) {
        this.requestCode = requestCode;
        this.value = value;
    }

    public int getRequestCode() { return requestCode; }
    public AccountDetail getAccountDetail() { return value; }
}
