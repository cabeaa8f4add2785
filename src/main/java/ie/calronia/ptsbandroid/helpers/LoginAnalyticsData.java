/*
 * Gathers, in one call, the values login sends for analytics and returns them in an immutable Data
 * holder.
 */
package ie.calronia.ptsbandroid.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.nearform.ptsb.BuildConfig;

import java.util.Locale;
import java.util.TimeZone;

/** The facts about the app and device that login reports for analytics. */
public final class LoginAnalyticsData {

    private LoginAnalyticsData() {
    }

    /** App version, Android version, language, screen size in dp, and time zone. */
    public static final class Data {
        /**
         * Filled by collect in order: the app's version name, the Android release, the default
         * locale's language tag, the screen size, then the default time zone's ID.
         */
        public final String first;
        public final String second;
        public final String third;
        public final String fourth;
        public final String fifth;

        Data(String first, String second, String third, String fourth, String fifth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
            this.fifth = fifth;
        }
    }

    public static Data collect(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The size is width then height in dp, so 411 by 731 gives "411x731"; it is read from the
        // current configuration, so it changes with rotation.
        return new Data(BuildConfig.VERSION_NAME,
                Build.VERSION.RELEASE,
                Locale.getDefault().toLanguageTag(),
                configuration.screenWidthDp + "x" + configuration.screenHeightDp,
                TimeZone.getDefault().getID());
    }
}
