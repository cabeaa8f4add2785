package ie.calronia.api.models.requests;

/**
 * Login step two: the step-one token and the PAN digits at the three positions step one asked
 * for (LoginStep1Response.getPanDigit1..3), in that order.
 */
public class LoginStep2Request {
    private final String cardNumber;
    private final String token;
    private final String panDigit1;
    private final String panDigit2;
    private final String panDigit3;

    public LoginStep2Request(String cardNumber, String token, String panDigit1, String panDigit2, String panDigit3) {
        this.cardNumber = cardNumber;
        this.token = token;
        this.panDigit1 = panDigit1;
        this.panDigit2 = panDigit2;
        this.panDigit3 = panDigit3;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
