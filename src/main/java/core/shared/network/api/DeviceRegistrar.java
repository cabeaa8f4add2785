package core.shared.network.api;

/** Placeholder until the network layer lands. */
public final class DeviceRegistrar {
    public static void registerDevice(String cardNumber, String platform, String deviceId, String locale, int requestCode) {
    }
}
