package ie.calronia.api.auth;

/** Posted on the bus when the application session is to end (timed out or logged out). */
public class OAuthTimeoutEvent {
}
