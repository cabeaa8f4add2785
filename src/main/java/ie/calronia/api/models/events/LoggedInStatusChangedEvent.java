package ie.calronia.api.models.events;

/** Posted when the user logs in or out. */
public class LoggedInStatusChangedEvent {
    private final boolean loggedIn;

    public LoggedInStatusChangedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
