/*
 * Moves the arguments of the PAN screen from a navigation Bundle into a typed, immutable object: a
 * non-null PANStage and an isPanReset flag. The companion's fromBundle reads each key separately.
 * A missing "panStage" falls back to CREATE and a missing "isPanReset" falls back to false, while
 * an explicit null stage is rejected. The no-argument constructor sets both mask bits, so it
 * matches an empty bundle. Equality and hashing combine both fields.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationPANFragmentArgs implements NavArgs {
    @NotNull
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragmentArgs.Companion Companion = new ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragmentArgs.Companion(null);
    @NotNull
    private final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage panStage;
    private final boolean isPanReset;
    
    public ApplicationPANFragmentArgs(@NotNull()
    ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage panStage, boolean isPanReset) {
        super();
        this.panStage = panStage;
        this.isPanReset = isPanReset;
    }
    
    @NotNull()
    public final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage getPanStage() {
        return panStage;
    }
    
    public final boolean isPanReset() {
        return isPanReset;
    }
    
    // Bits 0 and 1 of the mask select the defaults for panStage and isPanReset
    public ApplicationPANFragmentArgs(ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage panStage, boolean isPanReset, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 3 gives CREATE and false, mask 1 gives CREATE with the given flag, mask 2
        // keeps the given stage with false, and mask 0 keeps both arguments.
        this((defaultsMask & 1) != 0 ? ApplicationPANFragment.PANStage.CREATE : panStage, (defaultsMask & 2) != 0 ? false : isPanReset);
    }
    
    public ApplicationPANFragmentArgs() {
        // The null stage is replaced by CREATE because bit 0 of mask 3 is set, and bit 1 forces
        // the flag to false.
        this(null, false, 3, null);
    }
    
    @kotlin.jvm.JvmStatic()
    @NotNull()
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragmentArgs fromBundle(@NotNull()
    android.os.Bundle bundle) {
        return Companion.fromBundle(bundle);
    }
    
    public final boolean equals(@Nullable()
    java.lang.Object other) {
        if (this != other) {
            if (other instanceof ApplicationPANFragmentArgs) {
                ApplicationPANFragmentArgs args = (ApplicationPANFragmentArgs) other;
                // Both fields must match; equal stages with different flags are unequal.
                if (Intrinsics.areEqual(panStage, args.panStage) && isPanReset == args.isPanReset) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    public final int hashCode() {
        ApplicationPANFragment.PANStage panStage = this.panStage;
        // Example: a stage hashing to h gives h*31 when isPanReset is false and h*31+1 when it is
        // true, so the flag changes the hash as equals requires.
        int result = (panStage != null ? panStage.hashCode() : 0) * 31;
        return result + (isPanReset ? 1 : 0);
    }
    
    @NotNull()
    @Override
    public java.lang.String toString() {
        return "ApplicationPANFragmentArgs(panStage=" + panStage + ", isPanReset=" + isPanReset + ")";
    }
    
    public static final class Companion {
        
        @kotlin.jvm.JvmStatic()
        @NotNull()
        public final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragmentArgs fromBundle(@NotNull()
        android.os.Bundle bundle) {
            // The loader is set before reading so the stored PANStage value can be resolved when
            // the bundle is unparcelled.
            bundle.setClassLoader(ApplicationPANFragmentArgs.class.getClassLoader());
            ApplicationPANFragment.PANStage panStage;
            if (bundle.containsKey("panStage")) {
                // Checks the type, not the value; any Java enum is Serializable and passes,
                // otherwise UnsupportedOperationException is thrown before any read.
                if (!Parcelable.class.isAssignableFrom(ApplicationPANFragment.PANStage.class)
                        && !Serializable.class.isAssignableFrom(ApplicationPANFragment.PANStage.class)) {
                    throw new UnsupportedOperationException(ApplicationPANFragment.PANStage.class.getName()
                            + " must implement Parcelable or Serializable or must be an Enum.");
                }
                panStage = (ApplicationPANFragment.PANStage) bundle.get("panStage");
                // A present key mapped to null fails, while an absent key falls back to CREATE
                // below.
                if (panStage == null) {
                    throw new IllegalArgumentException("Argument \"panStage\" is marked as non-null but was passed a null value.");
                }
            } else {
                panStage = ApplicationPANFragment.PANStage.CREATE;
            }
            // Bundle.getBoolean also returns false when the key holds a value of another type, so
            // a wrong type ends up as false too.
            boolean isPanReset = bundle.containsKey("isPanReset") ? bundle.getBoolean("isPanReset") : false;
            return new ApplicationPANFragmentArgs(panStage, isPanReset);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
