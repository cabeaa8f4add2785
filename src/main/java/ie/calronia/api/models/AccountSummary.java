package ie.calronia.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * One of the logged-in user's accounts as the account list gives it: its number, the last four
 * digits shown to the user, its name and type, its balances (amounts as text, for example "-45.20")
 * and, for a credit card, its limit, statement, payment due and Visa status. Serializable: screens
 * pass lists of them as extras and keep them in their saved state; Parcelable for a single one.
 */
public class AccountSummary implements Serializable, Parcelable {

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

    public enum CurrencyType {
        EURO,
        OTHER
    }

    /** A credit card's Visa status: which transfers may pay its bill (the status is its number as text). */
    public enum VisaStatus {
        BILL_TRANSFER(1),
        OTHER_TRANSFER(2);

        private final int value;

        VisaStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final Creator<AccountSummary> CREATOR = new Creator<AccountSummary>() {
        @Override
        public AccountSummary createFromParcel(Parcel in) {
            return (AccountSummary) in.readSerializable();
        }

        @Override
        public AccountSummary[] newArray(int size) {
            return new AccountSummary[size];
        }
    };

    private String accountNumber;
    private String last4Digits;
    private String name;
    private AccountType accountType;
    private CurrencyType currencyType;
    private String availableBalance;
    private String balance;
    private String regularRepayment;
    private String interest;
    private String creditLimit;
    private String lastStatementBalance;
    private String minimumPaymentDue;
    private Date nextPaymentDue;
    private boolean internetTransactionsAllowed;
    private String visaStatus;
    private String visaStatusErrorMessage;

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

    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getBalance() {
        return balance;
    }

    public String getRegularRepayment() {
        return regularRepayment;
    }

    public String getInterest() {
        return interest;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getLastStatementBalance() {
        return lastStatementBalance;
    }

    public String getMinimumPaymentDue() {
        return minimumPaymentDue;
    }

    public Date getNextPaymentDue() {
        return nextPaymentDue;
    }

    public boolean isInternetTransactionsAllowed() {
        return internetTransactionsAllowed;
    }

    public String getVisaStatus() {
        return visaStatus;
    }

    public String getVisaStatusErrorMessage() {
        return visaStatusErrorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
