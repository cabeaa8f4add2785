/*
 * Builds the personal-details arguments from a navigation Bundle through the companion's
 * fromBundle, and the static fromBundle only forwards to it. A missing "editMode" key yields
 * false, and so does the no-argument constructor through the mask constructor, so both ways of
 * getting default arguments agree. Equality, hashing and the string form depend on the flag alone,
 * and nothing in the class changes after construction.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Navigation arguments for the personal details screen. It holds a single edit-mode flag that
 * defaults to false.
 */
public final class ApplicationPersonalDetailsFragmentArgs implements NavArgs {
    @NotNull
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPersonalDetailsFragmentArgs.Companion Companion = new ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPersonalDetailsFragmentArgs.Companion(null);
    private final boolean editMode;
    
    public ApplicationPersonalDetailsFragmentArgs(boolean editMode) {
        super();
        this.editMode = editMode;
    }
    
    /**
     * Determines if the screen is in edit mode.
     */
    public final boolean getEditMode() {
        return editMode;
    }
    
    // Bit 0 of the mask selects the default edit mode instead of the given one
    public ApplicationPersonalDetailsFragmentArgs(boolean editMode, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 1 gives false even when true is passed, and mask 0 keeps the argument; the
        // marker is never read.
        this((defaultsMask & 1) != 0 ? false : editMode);
    }
    
    public ApplicationPersonalDetailsFragmentArgs() {
        // This matches fromBundle on an empty bundle.
        this(false, 1, null);
    }
    
    @kotlin.jvm.JvmStatic()
    @NotNull()
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPersonalDetailsFragmentArgs fromBundle(@NotNull()
    android.os.Bundle bundle) {
        return Companion.fromBundle(bundle);
    }
    
    public final boolean equals(@Nullable()
    java.lang.Object other) {
        if (this != other) {
            if (other instanceof ApplicationPersonalDetailsFragmentArgs) {
                ApplicationPersonalDetailsFragmentArgs args = (ApplicationPersonalDetailsFragmentArgs) other;
                // Instances holding the same flag are equal, so the default and an explicit false
                // compare equal.
                if (editMode == args.editMode) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    
    public final int hashCode() {
        // true maps to 1 and false to 0, which keeps the hash consistent with equals.
        return editMode ? 1 : 0;
    }
    
    @NotNull()
    @Override
    public java.lang.String toString() {
        return "ApplicationPersonalDetailsFragmentArgs(editMode=" + editMode + ")";
    }
    
    public static final class Companion {
        
        @kotlin.jvm.JvmStatic()
        @NotNull()
        public final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPersonalDetailsFragmentArgs fromBundle(@NotNull()
        android.os.Bundle bundle) {
            // The loader is set before any read, the same first step the other argument classes
            // take in fromBundle.
            bundle.setClassLoader(ApplicationPersonalDetailsFragmentArgs.class.getClassLoader());
            // Bundle.getBoolean returns false for a key holding another type, so only a stored
            // true turns edit mode on.
            boolean editMode = bundle.containsKey("editMode") ? bundle.getBoolean("editMode") : false;
            return new ApplicationPersonalDetailsFragmentArgs(editMode);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
