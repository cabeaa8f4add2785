/*
 * Every method writes one line through android.util.Log at a fixed level. log and debug both log
 * at debug, verbose and trace both at verbose, then info, warn and error each at their own level.
 * Only logWithTag skips the tag rules.
 */
package ie.calronia.ptsbandroid.base.utils;

import android.util.Log;

/** Log lines tagged with the caller's class name (or the given tag). */
public final class Logger {

    private Logger() {
    }

    private static String tag(Object source) {
        if (source == null) {
            return "Ptsb";
        }
        // A String source is used as the tag itself, and any other object gives its class's simple
        // name.
        return source instanceof String ? (String) source : source.getClass().getSimpleName();
    }

    public static void log(Object source, String message) {
        Log.d(tag(source), message);
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(Object source, String message) {
        Log.d(tag(source), message);
    }

    public static void verbose(Object source, String message) {
        Log.v(tag(source), message);
    }

    public static void trace(Object source, String message) {
        Log.v(tag(source), message);
    }

    public static void info(Object source, String message) {
        Log.i(tag(source), message);
    }

    public static void warn(Object source, String message) {
        Log.w(tag(source), message);
    }

    public static void error(Object source, String message) {
        Log.e(tag(source), message);
    }

    public static void error(Object source, String message, Throwable throwable) {
        Log.e(tag(source), message, throwable);
    }
}
