/*
 * Holds the navigation arguments of ApplicationFraudPotentialFragment, which consist of a single
 * mainText string. fromBundle turns the fragment's argument Bundle into an instance. It uses an
 * empty string when the key is absent and rejects an explicit null. Equality, hash and string form
 * all depend on that one value.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationFraudPotentialFragmentArgs implements NavArgs {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String mainText;

    public ApplicationFraudPotentialFragmentArgs(String mainText) {
        super();
        this.mainText = mainText;
    }

    public final String getMainText() {
        return this.mainText;
    }

    /**
     * Bit 1 of mask selects the default. With mask 1, mainText is ignored and "" is stored; with
     * mask 0, the passed mainText is kept.
     */
    public ApplicationFraudPotentialFragmentArgs(String mainText, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : mainText);
    }

    public ApplicationFraudPotentialFragmentArgs() {
        // Through the mask constructor this yields mainText "", the same value fromBundle uses for
        // a missing key.
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    public static final ApplicationFraudPotentialFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public String toString() {
        String mainText = this.mainText;
        return "ApplicationFraudPotentialFragmentArgs(mainText=" + mainText + ")";
    }

    public int hashCode() {
        String mainText = this.mainText;
        // Returns 0 for a null text, so a null value hashes without throwing.
        return mainText != null ? mainText.hashCode() : 0;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ApplicationFraudPotentialFragmentArgs) {
                ApplicationFraudPotentialFragmentArgs args = (ApplicationFraudPotentialFragmentArgs) o;
                // areEqual is null-safe, so two instances whose mainText is null compare equal.
                if (Intrinsics.areEqual(this.mainText, args.mainText)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static final class Companion {
        public final ApplicationFraudPotentialFragmentArgs fromBundle(Bundle bundle) {
            // The class loader is set before reading so that values in the Bundle are unparcelled
            // with this app's classes.
            bundle.setClassLoader(ApplicationFraudPotentialFragmentArgs.class.getClassLoader());
            String mainText;
            // There are three cases. A missing key gives ""; a key holding a string uses it; a key
            // mapped to null throws IllegalArgumentException.
            if (bundle.containsKey("mainText")) {
                mainText = bundle.getString("mainText");
                if (mainText == null) {
                    throw new IllegalArgumentException("Argument \"mainText\" is marked as non-null but was passed a null value.");
                }
            } else {
                mainText = "";
            }

            return new ApplicationFraudPotentialFragmentArgs(mainText);
        }

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
