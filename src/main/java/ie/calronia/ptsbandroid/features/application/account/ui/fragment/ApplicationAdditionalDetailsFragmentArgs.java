/*
 * Holds the editMode navigation argument for the additional details screen and reads it from a
 * Bundle. Its default is false when the key is absent. Instances compare and hash by editMode
 * alone.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationAdditionalDetailsFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    private final boolean editMode;

    public ApplicationAdditionalDetailsFragmentArgs(boolean z) {
        this.editMode = z;
    }

    public final boolean getEditMode() {
        return this.editMode;
    }

    /**
     * The int is a mask of defaulted parameters: when bit 1 is set, editMode is false whatever z
     * is. So (true, 1, null) gives false and (true, 0, null) gives true.
     */
    public ApplicationAdditionalDetailsFragmentArgs(boolean z, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? false : z);
    }

    public ApplicationAdditionalDetailsFragmentArgs() {
        this(false, 1, null);
    }

    public static final ApplicationAdditionalDetailsFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ApplicationAdditionalDetailsFragmentArgs) && this.editMode == ((ApplicationAdditionalDetailsFragmentArgs) obj).editMode;
        } else {
            return true;
        }
    }

    /**
     * Returns 1 for true and 0 for false, so instances that are equal also hash equally.
     */
    public int hashCode() {
        boolean z = this.editMode;
        if (!z) {
            return z ? 1 : 0;
        }
        return 1;
    }

    public String toString() {
        return "ApplicationAdditionalDetailsFragmentArgs(editMode=" + this.editMode + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ApplicationAdditionalDetailsFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The class loader is set before the bundle is read. A bundle without editMode gives
            // false, and one with editMode true gives true.
            bundle.setClassLoader(ApplicationAdditionalDetailsFragmentArgs.class.getClassLoader());
            return new ApplicationAdditionalDetailsFragmentArgs(bundle.containsKey("editMode") ? bundle.getBoolean("editMode") : false);
        }
    }
}
