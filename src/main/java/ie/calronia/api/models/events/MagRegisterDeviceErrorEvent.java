package ie.calronia.api.models.events;

/** DeviceRegistrar could not register this device. */
public class MagRegisterDeviceErrorEvent {
    private final Throwable error;

    public MagRegisterDeviceErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
