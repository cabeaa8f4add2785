/*
 * Holds the single boolean pushNotificationConsent navigation argument for the device registered
 * screen and rebuilds it from a Bundle. fromBundle sets the Bundle's class loader, then reads the
 * "pushNotificationConsent" key, and uses true when the key is absent. Unlike editMode on the
 * contact details screen, the default here is true. Both the Bundle path and the no-argument
 * constructor therefore give consent unless a false value is passed in explicitly. Equality and
 * hashing use only this one flag.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationDeviceRegisteredFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    private final boolean pushNotificationConsent;

    public ApplicationDeviceRegisteredFragmentArgs(boolean pushNotificationConsent) {
        this.pushNotificationConsent = pushNotificationConsent;
    }

    public final boolean getPushNotificationConsent() {
        return this.pushNotificationConsent;
    }

    /**
     * Bit 0 of defaultsMask swaps the passed value for the default true: mask 1 with false gives
     * true, and mask 0 with false keeps false.
     */
    public ApplicationDeviceRegisteredFragmentArgs(boolean pushNotificationConsent, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? true : pushNotificationConsent);
    }

    public ApplicationDeviceRegisteredFragmentArgs() {
        // The false passed here is never used, because mask 1 makes the delegate constructor pick
        // true, so new instances from this constructor carry consent.
        this(false, 1, null);
    }

    public static final ApplicationDeviceRegisteredFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationDeviceRegisteredFragmentArgs)) {
            return false;
        }
        if (this.pushNotificationConsent != ((ApplicationDeviceRegisteredFragmentArgs) other).pushNotificationConsent) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // true hashes to 1 and false to 0, which agrees with equals comparing only this flag.
        return this.pushNotificationConsent ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ApplicationDeviceRegisteredFragmentArgs(pushNotificationConsent=" + this.pushNotificationConsent + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApplicationDeviceRegisteredFragmentArgs fromBundle(Bundle bundle) {
            boolean pushNotificationConsent;
            bundle.setClassLoader(ApplicationDeviceRegisteredFragmentArgs.class.getClassLoader());
            // A missing key means consent (true), so a caller that wants to record a refusal must
            // put false in the Bundle explicitly.
            if (bundle.containsKey("pushNotificationConsent")) {
                pushNotificationConsent = bundle.getBoolean("pushNotificationConsent");
            } else {
                pushNotificationConsent = true;
            }
            return new ApplicationDeviceRegisteredFragmentArgs(pushNotificationConsent);
        }
    }
}
