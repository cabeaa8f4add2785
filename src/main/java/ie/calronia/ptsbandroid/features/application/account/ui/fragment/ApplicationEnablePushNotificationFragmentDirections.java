/*
 * Builds the navigation action from the push-notification step to the device-registered screen,
 * carrying one boolean, pushNotificationConsent. Callers go through Companion, which wraps the
 * value in a private NavDirections. Its getArguments writes the flag into a Bundle, and its
 * getActionId names the navigation-graph action.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationEnablePushNotificationFragmentDirections {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    /**
     * Acts as a value type: equality, hash and string form depend only on the consent flag.
     */
    private static final class ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment implements NavDirections {
        private final boolean pushNotificationConsent;

        public ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(boolean pushNotificationConsent) {
            this.pushNotificationConsent = pushNotificationConsent;
        }

        public Bundle getArguments() {
            // A new Bundle is built on each call, so a caller can change the returned Bundle
            // without affecting this action.
            Bundle bundle = new Bundle();
            bundle.putBoolean("pushNotificationConsent", this.pushNotificationConsent);
            return bundle;
        }

        public int getActionId() {
            return R.id.action_applicationEnablePushNotificationFragment_to_applicationDeviceRegisteredFragment;
        }

        public ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(boolean pushNotificationConsent, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of mask selects the default. With mask 1 the result is true whatever value is
            // passed; with mask 0 the passed value is kept.
            this((mask & 1) != 0 ? true : pushNotificationConsent);
        }

        public ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment() {
            // Passes mask 1, so an action built this way carries consent true, not the false
            // literal.
            this(false, 1, (DefaultConstructorMarker) null);
        }

        public int hashCode() {
            boolean consent = this.pushNotificationConsent;
            boolean result = consent;
            if (consent) {
                result = true;
            }

            // Yields 1 for consent true and 0 for false, which agrees with equals comparing only
            // that flag.
            return result ? 1 : 0;
        }

        public String toString() {
            return "ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(pushNotificationConsent=" + this.pushNotificationConsent + ")";
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment) {
                    if (this.pushNotificationConsent == ((ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment) o).pushNotificationConsent) {
                        return true;
                    }
                }

                return false;
            }
            return true;
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * Builds a new action instance on each call.
         */
        public final NavDirections actionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(boolean pushNotificationConsent) {
            return new ActionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(pushNotificationConsent);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
