/*
 * Stand-in for the Swrve SDK's static entry point: Swrve's services are not to be had here.
 * It records events, user attributes and the message orientation in memory, where a test can read them.
 */
package com.swrve.sdk;

import com.swrve.sdk.messaging.SwrveOrientation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SwrveSDKBase {

    private static final List<String> queuedEvents = new ArrayList<>();
    private static final List<String> sentEvents = new ArrayList<>();
    private static final Map<String, String> userAttributes = new HashMap<>();
    private static SwrveOrientation orientation;

    private SwrveSDKBase() {
    }

    /** Queues a named event until the next sendQueuedEvents. */
    public static synchronized void event(String name) {
        queuedEvents.add(name);
    }

    /** Merges the given attributes into the user's attributes. */
    public static synchronized void userUpdate(Map<String, String> attributes) {
        userAttributes.putAll(attributes);
    }

    /** "Sends" the queued events: they move to the sent list. */
    public static synchronized void sendQueuedEvents() {
        sentEvents.addAll(queuedEvents);
        queuedEvents.clear();
    }

    /** Sets the orientation in-app messages are shown in. */
    public static synchronized void setOrientation(SwrveOrientation value) {
        orientation = value;
    }

    // Read-outs for tests (stand-in only).

    /** Every event recorded so far, sent first, then the ones still queued. */
    public static synchronized List<String> getEvents() {
        List<String> all = new ArrayList<>(sentEvents);
        all.addAll(queuedEvents);
        return all;
    }

    public static synchronized List<String> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    public static synchronized Map<String, String> getUserAttributes() {
        return new HashMap<>(userAttributes);
    }

    public static synchronized SwrveOrientation getOrientation() {
        return orientation;
    }

    /** Forgets everything recorded. */
    public static synchronized void reset() {
        queuedEvents.clear();
        sentEvents.clear();
        userAttributes.clear();
        orientation = null;
    }
}
