package ie.calronia.api.models.requests;

/** The logout call's body: the session is named by its header. */
public class LogoutRequest {
}
