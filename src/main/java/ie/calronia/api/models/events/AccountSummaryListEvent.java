package ie.calronia.api.models.events;

import java.util.List;

import ie.calronia.api.models.AccountSummary;

/** Posted on the bus with the logged-in user's accounts, for the call's request code. */
public class AccountSummaryListEvent {
    private final int requestCode;
    private final List<AccountSummary> accountSummaries;

    public AccountSummaryListEvent(int requestCode, List<AccountSummary> accountSummaries) {
        this.requestCode = requestCode;
        this.accountSummaries = accountSummaries;
    }

    public int getRequestCode() { return requestCode; }
    public List<AccountSummary> getAccountSummaries() { return accountSummaries; }
}
