package ie.calronia.api.models.requests;

/** Login step one: the card (Open24) number and password, and the channel ("O24"). */
public class LoginStep1Request {
    private final String password;
    private final String cardNumber;
    private final String channel;

    public LoginStep1Request(String password, String cardNumber, String channel) {
        this.password = password;
        this.cardNumber = cardNumber;
        this.channel = channel;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
