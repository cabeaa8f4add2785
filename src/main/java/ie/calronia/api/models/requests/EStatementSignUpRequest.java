package ie.calronia.api.models.requests;

import java.util.List;

/** The accounts to sign up for eStatements, each named by the last four digits of its number. */
public class EStatementSignUpRequest {
    private final List<String> accountNumbers;

    public EStatementSignUpRequest(List<String> accountNumbers) {
        this.accountNumbers = accountNumbers;
    }
}
