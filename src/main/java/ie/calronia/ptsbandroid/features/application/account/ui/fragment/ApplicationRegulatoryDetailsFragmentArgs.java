/*
 * Carries the single boolean editMode navigation argument, read from a Bundle with false as the
 * default when the key is absent, and compared by that one value.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationRegulatoryDetailsFragmentArgs implements NavArgs {
  public static final Companion Companion = new Companion(null);
  private final boolean editMode;

  public ApplicationRegulatoryDetailsFragmentArgs(boolean editMode) {
    this.editMode = editMode;
  }

  public final boolean getEditMode() {
    return this.editMode;
  }

  // Uses the default value for every argument whose bit is set in the mask
  public ApplicationRegulatoryDetailsFragmentArgs(boolean editMode, int mask, DefaultConstructorMarker marker) {
    // Bit 1 of the mask selects the default, e.g. (true, 1) gives editMode false and (true, 0)
    // gives true.
    this((mask & 1) != 0 ? false : editMode);
  }

  public ApplicationRegulatoryDetailsFragmentArgs() {
    // Passes mask 1 so editMode takes its default, false.
    this(false, 1, (DefaultConstructorMarker)null);
  }

  public static final ApplicationRegulatoryDetailsFragmentArgs fromBundle(Bundle bundle) {
    return Companion.fromBundle(bundle);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ApplicationRegulatoryDetailsFragmentArgs)) {
      return false;
    }
    return this.editMode == ((ApplicationRegulatoryDetailsFragmentArgs) other).editMode;
  }

  @Override
  public int hashCode() {
    // Maps true to 1 and false to 0, in line with equals, which compares only editMode.
    return this.editMode ? 1 : 0;
  }

  @Override
  public String toString() {
    return "ApplicationRegulatoryDetailsFragmentArgs(editMode=" + this.editMode + ")";
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Throws for a null bundle. A bundle without the "editMode" key, such as an empty one, yields
     * false, and a stored value is returned as is.
     */
    public final ApplicationRegulatoryDetailsFragmentArgs fromBundle(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      bundle.setClassLoader(ApplicationRegulatoryDetailsFragmentArgs.class.getClassLoader());
      boolean editMode;
      if (bundle.containsKey("editMode")) {
        editMode = bundle.getBoolean("editMode");
      } else {
        editMode = false;
      }

      return new ApplicationRegulatoryDetailsFragmentArgs(editMode);
    }
  }
}
