package ie.calronia.api.models.events;

/** DeviceRegistrar registered this device for the user. */
public class MagRegisterDeviceSuccessEvent {
}
