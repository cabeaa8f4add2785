/*
 * Stand-in for the Swrve SDK's push handler: no Swrve push arrives here.
 * A push counts as Swrve's when its data carries a Swrve push id under "_p"; such pushes are
 * taken (recorded in memory) and reported as handled, any other push is left to the app.
 */
package com.swrve.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SwrvePushServiceDefault {

    private static final String PUSH_ID_KEY = "_p";
    private static final List<Map<String, String>> handledPushes = new ArrayList<>();

    private SwrvePushServiceDefault() {
    }

    /** Returns true when the push was Swrve's and has been taken care of. */
    public static synchronized boolean handle(Context context, Map<String, String> data) {
        if (data == null || !data.containsKey(PUSH_ID_KEY)) {
            return false;
        }
        handledPushes.add(new HashMap<>(data));
        return true;
    }

    // Read-outs for tests (stand-in only).

    public static synchronized List<Map<String, String>> getHandledPushes() {
        return new ArrayList<>(handledPushes);
    }

    public static synchronized void reset() {
        handledPushes.clear();
    }
}
