/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base). The real maps library
 * cannot run under Robolectric (no Play services APK to load the map from), so the app runs on the
 * maps stand-in under com.google.android.gms.maps, which is always available.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
