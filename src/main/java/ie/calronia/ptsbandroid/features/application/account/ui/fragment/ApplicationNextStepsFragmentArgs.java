/*
 * Moves the NextStage argument of the next-steps screen from a navigation Bundle into a typed,
 * immutable object. The companion's fromBundle reads the "nextStage" key, and the static
 * fromBundle only forwards to it. When that key is absent the value falls back to NextStage.START,
 * while a key that holds null is rejected. The no-argument constructor goes through the mask
 * constructor with bit 0 set, so it also yields START, matching an empty bundle. Equality, hashing
 * and the string form all depend on the stage alone.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragment.NextStage;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ApplicationNextStepsFragmentArgs implements NavArgs {
    @NotNull
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentArgs.Companion Companion = new ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentArgs.Companion(null);
    @NotNull
    private final NextStage nextStage;
    
    public ApplicationNextStepsFragmentArgs(@NotNull()
    NextStage nextStage) {
        super();
        this.nextStage = nextStage;
    }
    
    @NotNull()
    public final NextStage getNextStage() {
        return nextStage;
    }
    
    // Bit 0 of the mask selects the default stage instead of the given one
    public ApplicationNextStepsFragmentArgs(NextStage nextStage, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 1 gives START whatever stage is passed, and mask 0 keeps the given stage;
        // the marker is never read.
        this((defaultsMask & 1) != 0 ? NextStage.START : nextStage);
    }
    
    public ApplicationNextStepsFragmentArgs() {
        // The null stage is harmless because mask 1 swaps it for START before the field is set.
        this(null, 1, null);
    }
    
    @kotlin.jvm.JvmStatic()
    @NotNull()
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentArgs fromBundle(@NotNull()
    android.os.Bundle bundle) {
        return Companion.fromBundle(bundle);
    }
    
    public final boolean equals(@Nullable()
    java.lang.Object other) {
        if (this != other) {
            if (other instanceof ApplicationNextStepsFragmentArgs) {
                ApplicationNextStepsFragmentArgs args = (ApplicationNextStepsFragmentArgs) other;
                // Intrinsics.areEqual tolerates null on either side, so two instances are equal
                // exactly when their stages are equal.
                if (Intrinsics.areEqual(nextStage, args.nextStage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    public final int hashCode() {
        NextStage nextStage = this.nextStage;
        // Matches equals: equal stages give equal hashes, and 0 is returned only for a null field.
        return nextStage != null ? nextStage.hashCode() : 0;
    }
    
    @NotNull()
    @Override
    public java.lang.String toString() {
        return "ApplicationNextStepsFragmentArgs(nextStage=" + nextStage + ")";
    }
    
    public static final class Companion {
        
        @kotlin.jvm.JvmStatic()
        @NotNull()
        public final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentArgs fromBundle(@NotNull()
        android.os.Bundle bundle) {
            // The loader is set before any read so the stored NextStage value can be resolved when
            // the bundle is unparcelled.
            bundle.setClassLoader(ApplicationNextStepsFragmentArgs.class.getClassLoader());
            NextStage nextStage;
            if (bundle.containsKey("nextStage")) {
                // This tests the type, not the value; any Java enum is Serializable and passes,
                // otherwise UnsupportedOperationException is thrown before the bundle is read.
                if (!Parcelable.class.isAssignableFrom(NextStage.class)
                        && !Serializable.class.isAssignableFrom(NextStage.class)) {
                    throw new UnsupportedOperationException(NextStage.class.getName()
                            + " must implement Parcelable or Serializable or must be an Enum.");
                }
                nextStage = (NextStage) bundle.get("nextStage");
                // A key that is present but mapped to null is an error, unlike a missing key,
                // which falls back to START.
                if (nextStage == null) {
                    throw new IllegalArgumentException("Argument \"nextStage\" is marked as non-null but was passed a null value.");
                }
            } else {
                nextStage = NextStage.START;
            }
            return new ApplicationNextStepsFragmentArgs(nextStage);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
