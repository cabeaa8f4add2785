/*
 * Holds the two navigation actions out of the biometric consent screen, to selfie instructions and
 * to the no-consent screen. Each is built as action-only directions that carry no arguments, and
 * callers reach them through the static Companion instance.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationBiometricConsentFragmentDirections {
    public static final Companion Companion = new Companion(null);

    /**
     * The private constructor is reached from outside only through the marker constructor, which
     * the static field calls with null.
     */
    public static final class Companion {
        public final NavDirections actionApplicationBiometricConsentFragmentToApplicationNoBiometricConsentFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationBiometricConsentFragment_to_applicationNoBiometricConsentFragment);
        }

        public final NavDirections actionApplicationBiometricConsentFragmentToApplicationSelfieInstructionsFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationBiometricConsentFragment_to_applicationSelfieInstructionsFragment);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
