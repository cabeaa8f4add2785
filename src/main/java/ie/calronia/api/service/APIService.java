package ie.calronia.api.service;

/** Placeholder until the network layer lands. */
public class APIService {
    private static boolean loggedIn;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }
}
