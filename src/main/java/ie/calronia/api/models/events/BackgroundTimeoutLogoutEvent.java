package ie.calronia.api.models.events;

/** The session ended because the app stayed in the background too long. */
public class BackgroundTimeoutLogoutEvent extends LoggedInStatusChangedEvent {
    public BackgroundTimeoutLogoutEvent() {
        super(false);
    }
}
