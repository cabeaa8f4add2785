/*
 * Gives step two's screen a single navigation action, reached through the shared factory instance,
 * that moves to step three with an empty argument bundle.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

/**
 * Navigation actions out of step two. The only action goes on to step three, with no arguments.
 */
public final class ChangePasswordStepTwoDirections {
    public static final ChangePasswordStepTwoDirections.ActionFactory factory = new ChangePasswordStepTwoDirections.ActionFactory();

    public static final class ActionFactory {
        private ActionFactory() {
        }

        public NavDirections toNextStep() {
            return new ChangePasswordStepTwoDirections.ToNextStepAction();
        }
    }

    private static final class ToNextStepAction implements NavDirections {
        @Override
        public Bundle getArguments() {
            // Returns a fresh empty Bundle on each call, since the action takes no arguments.
            return new Bundle();
        }

        @Override
        public int getActionId() {
            return R.id.action_destChangePasswordStepTwoFragment_to_destChangePasswordStepThreeFragment;
        }

        @Override
        public String toString() {
            return "ActionDestChangePasswordStepTwoFragmentToDestChangePasswordStepThreeFragment()";
        }

        @Override
        public int hashCode() {
            // Hashes by the fixed action id, so all instances share one hash.
            return getActionId();
        }

        @Override
        public boolean equals(Object o) {
            // Every ToNextStepAction equals every other, matching the shared hash.
            return o instanceof ChangePasswordStepTwoDirections.ToNextStepAction;
        }
    }
}
