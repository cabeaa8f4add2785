/*
 * Carries the new password from step one's navigation action to the next screen. fromBundle reads
 * it back, and the arguments compare by value.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

/**
 * Navigation arguments step one's action passes on: the new password under "newPass", which may
 * be null (ChangePasswordStepOneDirections stores it as given).
 */
public final class ChangePasswordStepOneFragmentArgs implements NavArgs {
    private final String newPass;

    /**
     * Takes the password as given, null included, without checks.
     */
    public ChangePasswordStepOneFragmentArgs(String newPass) {
        this.newPass = newPass;
    }

    public String getNewPass() {
        return newPass;
    }

    /** Read by NavArgsLazy through reflection. */
    public static ChangePasswordStepOneFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(ChangePasswordStepOneFragmentArgs.class.getClassLoader());
        // Only an absent key fails. A key present with a null value yields arguments whose
        // getNewPass returns null.
        if (!bundle.containsKey("newPass")) {
            throw new IllegalArgumentException("Required argument \"newPass\" is missing and does not have an android:defaultValue");
        }
        return new ChangePasswordStepOneFragmentArgs(bundle.getString("newPass"));
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal when their passwords are equal, including when both are null.
        return this == other || (other instanceof ChangePasswordStepOneFragmentArgs
                && Objects.equals(newPass, ((ChangePasswordStepOneFragmentArgs) other).newPass));
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, consistent with equals treating two nulls as equal.
        return newPass != null ? newPass.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ChangePasswordStepOneFragmentArgs(newPass=" + newPass + ")";
    }
}
