package ie.calronia.api.service;

/** Placeholder until the network layer lands. */
public class APIService {
    private static boolean loggedIn;
    private static boolean apiAvailable = true;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /** False once the service reported itself unavailable (pre-launch check); true until then. */
    public static boolean isApiAvailable() {
        return apiAvailable;
    }

    public static void setApiAvailable(boolean value) {
        apiAvailable = value;
    }
}
