package ie.calronia.api.models.requests;

/** Registers a device for a user's push messages and quick login. */
public class DeviceRegistrationRequest {
    private final String cardNumber;
    private final String platform;
    private final String deviceId;
    private final String locale;

    public DeviceRegistrationRequest(String cardNumber, String platform, String deviceId, String locale) {
        this.cardNumber = cardNumber;
        this.platform = platform;
        this.deviceId = deviceId;
        this.locale = locale;
    }
}
