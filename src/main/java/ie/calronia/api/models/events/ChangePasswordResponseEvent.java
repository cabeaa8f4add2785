package ie.calronia.api.models.events;

/** The server changed the logged-in user's password (posted for the call's request code). */
public class ChangePasswordResponseEvent {
    private final int requestCode;

    public ChangePasswordResponseEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
