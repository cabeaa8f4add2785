package ie.calronia.api.models.responses.servicemesh;

/** The answer to registering this device for the new customer. */
public class SMDeviceRegistrationResponse {
    private SMDeviceRegistrationData data;

    public SMDeviceRegistrationData getData() {
        return data;
    }

    public static class SMDeviceRegistrationData {
        private String returnCode;

        public String getReturnCode() {
            return returnCode;
        }
    }
}
