/*
 * Builds the navigation action that moves from the first password-change step to the second and
 * carries the chosen new password as a string argument. Callers go through the one static factory,
 * whose toStepTwo wraps the value in a private NavDirections. The navigation library then reads
 * the action id and the Bundle from that object.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChangePasswordStepOneDirections {
    /**
     * The shared instance; the null argument only selects the public constructor, which delegates
     * to the private one.
     */
    public static final ChangePasswordStepOneDirections.ActionFactory factory = new ChangePasswordStepOneDirections.ActionFactory(null);

    public static final class ActionFactory {
        private ActionFactory() {
        }

        public NavDirections toStepTwo(String newPass) {
            return new ChangePasswordStepOneDirections.ToStepTwoAction(newPass);
        }

        public ActionFactory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    private static final class ToStepTwoAction implements NavDirections {
        private final String newPass;

        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            // Stored under the key "newPass", so the receiving step must read that same key; a
            // null password is stored as a null string.
            result.putString("newPass", this.newPass);
            return result;
        }

        @Override
        public int getActionId() {
            return R.id.action_destChangePasswordStepOneFragment_to_destChangePasswordStepTwoFragment;
        }

        @Override
        public String toString() {
            return "ActionDestChangePasswordStepOneFragmentToDestChangePasswordStepTwoFragment(newPass=" + this.newPass + ")";
        }

        @Override
        public int hashCode() {
            String value = this.newPass;
            // A null password hashes to 0, which agrees with equals, since two actions that both
            // hold null compare equal.
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ChangePasswordStepOneDirections.ToStepTwoAction) {
                    ChangePasswordStepOneDirections.ToStepTwoAction other = (ChangePasswordStepOneDirections.ToStepTwoAction) o;
                    if (java.util.Objects.equals(this.newPass, other.newPass)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public ToStepTwoAction(String newPass) {
            this.newPass = newPass;
        }
    }
}
