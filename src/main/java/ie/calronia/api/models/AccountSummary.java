package ie.calronia.api.models;

import java.io.Serializable;

/**
 * One of the logged-in user's accounts as the account list gives it: its number, the last four
 * digits shown to the user, its name and type. Serializable: screens pass lists of them as extras
 * and keep them in their saved state.
 */
public class AccountSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of account; VISA is a credit card, the others bank accounts. */
    public enum AccountType {
        ACTIVE,
        VISA,
        LOAN,
        DIS_MORTGAGE,
        HOGAN_MORTGAGE,
        DORMANT
    }

    private String accountNumber;
    private String last4Digits;
    private String name;
    private AccountType accountType;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getName() {
        return name;
    }

    public AccountType getAccountType() {
        return accountType;
    }
}
