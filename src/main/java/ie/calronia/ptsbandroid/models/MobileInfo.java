package ie.calronia.ptsbandroid.models;

/** The mobile number the bank has on record for the logged-in user. */
public class MobileInfo {
    private final String mobileNumber;

    public MobileInfo(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
