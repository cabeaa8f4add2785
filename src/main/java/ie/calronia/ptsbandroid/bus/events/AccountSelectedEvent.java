package ie.calronia.ptsbandroid.bus.events;

import java.util.ArrayList;

import ie.calronia.api.models.AccountSummary;

/** The user picked an account from the list of accounts they were shown. */
public class AccountSelectedEvent {
    private final AccountSummary account;
    private final ArrayList<AccountSummary> accountList;

    public AccountSelectedEvent(AccountSummary account, ArrayList<AccountSummary> accountList) {
        this.account = account;
        this.accountList = accountList;
    }

    public AccountSummary getAccount() {
        return account;
    }

    public ArrayList<AccountSummary> getAccountList() {
        return accountList;
    }
}
