/*
 * Holds one optional navigation argument, headerText, which may be null. Instances are built
 * directly or read from a Bundle through fromBundle, which hands off to the Companion. Equality
 * and hashing depend only on headerText, so two instances with the same text, or both null,
 * compare equal.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationInProgressFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    private final String headerText;

    public ApplicationInProgressFragmentArgs(String headerText) {
        this.headerText = headerText;
    }

    public ApplicationInProgressFragmentArgs() {
        // Mask 1 marks headerText as omitted, so this constructor always leaves it null.
        this(null, 1, null);
    }

    // Default-argument constructor: bit 0 of the mask means headerText was omitted
    public ApplicationInProgressFragmentArgs(String str, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : str);
    }

    public final String getHeaderText() {
        return this.headerText;
    }

    public static final ApplicationInProgressFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Intrinsics.areEqual treats two null headerText values as equal.
            return (obj instanceof ApplicationInProgressFragmentArgs) && Intrinsics.areEqual((Object) this.headerText, (Object) ((ApplicationInProgressFragmentArgs) obj).headerText);
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.headerText;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ApplicationInProgressFragmentArgs(headerText=" + this.headerText + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ApplicationInProgressFragmentArgs fromBundle(Bundle bundle) {
            String str;
            // A null bundle throws here before any key is read.
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.setClassLoader(ApplicationInProgressFragmentArgs.class.getClassLoader());
            // A missing key gives null rather than an error, the same result as a key stored with
            // a null value.
            if (bundle.containsKey("headerText")) {
                str = bundle.getString("headerText");
            } else {
                str = null;
            }
            return new ApplicationInProgressFragmentArgs(str);
        }
    }
}
