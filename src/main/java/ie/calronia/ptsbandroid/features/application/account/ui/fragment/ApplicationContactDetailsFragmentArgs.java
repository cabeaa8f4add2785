/*
 * Holds the single boolean editMode navigation argument for the contact details screen and
 * rebuilds it from a Bundle. fromBundle sets the Bundle's class loader and then reads the
 * "editMode" key, using false when the key is absent. That is the same default the no-argument
 * constructor gets through the defaults mask. Instances never change after construction, and
 * equals, hashCode and toString depend only on editMode.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationContactDetailsFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    private final boolean editMode;

    public ApplicationContactDetailsFragmentArgs(boolean editMode) {
        this.editMode = editMode;
    }

    public final boolean getEditMode() {
        return this.editMode;
    }

    /**
     * Bit 0 of defaultsMask replaces editMode with its default of false: mask 1 with editMode true
     * gives false, and mask 0 keeps true. The marker argument is ignored.
     */
    public ApplicationContactDetailsFragmentArgs(boolean editMode, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? false : editMode);
    }

    public ApplicationContactDetailsFragmentArgs() {
        this(false, 1, null);
    }

    public static final ApplicationContactDetailsFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationContactDetailsFragmentArgs)) {
            return false;
        }
        if (this.editMode != ((ApplicationContactDetailsFragmentArgs) other).editMode) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so equal instances always share a hash, as equals
        // compares only editMode.
        return this.editMode ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ApplicationContactDetailsFragmentArgs(editMode=" + this.editMode + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApplicationContactDetailsFragmentArgs fromBundle(Bundle bundle) {
            boolean editMode;
            // The class loader is set before any key is read, so that values stored in the Bundle
            // can be unpacked with this app's classes.
            bundle.setClassLoader(ApplicationContactDetailsFragmentArgs.class.getClassLoader());
            // An absent key falls back to false, which matches the constructor default; a present
            // key is used as stored, whatever its value.
            if (bundle.containsKey("editMode")) {
                editMode = bundle.getBoolean("editMode");
            } else {
                editMode = false;
            }
            return new ApplicationContactDetailsFragmentArgs(editMode);
        }
    }
}
