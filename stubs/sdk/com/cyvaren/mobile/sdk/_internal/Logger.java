/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Logs to the Android log.
 */
package com.cyvaren.mobile.sdk._internal;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Exception exception) {
        Log.d(tag, message, exception);
    }
}
