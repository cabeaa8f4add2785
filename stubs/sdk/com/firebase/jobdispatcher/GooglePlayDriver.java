/*
 * Stand-in for firebase-jobdispatcher's Google Play services driver: Google Play services are not
 * to be had here. It only carries the Context the jobs' services run in; the scheduling itself is
 * done by FirebaseJobDispatcher on the Android main looper.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    Context getContext() {
        return context;
    }
}
