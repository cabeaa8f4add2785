package ie.calronia.api.auth;

/** The user did nothing for the inactivity period: warn that the session is about to end. */
public class InactivityAlertEvent {
}
