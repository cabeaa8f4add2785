package ie.calronia.api.models.responses;

import java.util.List;

/** The user's eStatement sign-up state: whether statements are offered, and each account's state. */
public class GetSignUpForEStatementsResponse {

    private boolean statementsAvailable;
    private List<EStatementSignUpAccountInfo> statementAccounts;

    public boolean isStatementsAvailable() {
        return statementsAvailable;
    }

    public List<EStatementSignUpAccountInfo> getStatementAccounts() {
        return statementAccounts;
    }
}
