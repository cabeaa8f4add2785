package ie.calronia.ptsbandroid.data.events;

import ie.calronia.api.models.BillTransferAccount;

/** The user picked one of the bills in the bill list. */
public class BillTransferAccountSelectedEvent {
    private final BillTransferAccount account;

    public BillTransferAccountSelectedEvent(BillTransferAccount account) {
        this.account = account;
    }

    public BillTransferAccount getAccount() {
        return account;
    }
}
