/*
 * Stand-in for Firebase Analytics: there is no analytics service here. Logged events and screens
 * are kept in memory (static lists) where a test can read them.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<LoggedEvent> events = new ArrayList<>();
    private static final List<Screen> screens = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /** Records the event with a copy of its parameters (an empty Bundle for null). */
    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    /** Records the screen the user is on. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (FirebaseAnalytics.class) {
            screens.add(new Screen(screenName, screenClassOverride));
        }
    }

    // Read-outs for tests (stand-in only).

    public static synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized List<Screen> getScreens() {
        return new ArrayList<>(screens);
    }

    public static synchronized void clearLogged() {
        events.clear();
        screens.clear();
    }

    public static final class LoggedEvent {

        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Screen {

        public final String name;
        public final String screenClass;

        Screen(String name, String screenClass) {
            this.name = name;
            this.screenClass = screenClass;
        }
    }
}
