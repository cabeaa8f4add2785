package ie.calronia.api.models.responses;

import java.io.Serializable;

/**
 * The eStatement state of one account, named by the last four digits of its number: signed up,
 * eligible but not signed up, or not eligible.
 */
public class EStatementSignUpAccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Status {
        SIGNED_UP,
        NOT_SIGNED_UP,
        NOT_ELIGIBLE
    }

    private String accountNumber;
    private Status status;

    public String getAccountNumber() {
        return accountNumber;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return accountNumber + ":" + status;
    }
}
