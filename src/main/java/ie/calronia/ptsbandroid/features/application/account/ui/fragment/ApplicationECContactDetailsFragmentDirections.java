/*
 * Gives the navigation direction from the contact-details screen to the contact-permission screen.
 * The static method delegates to the single shared Companion, which wraps the action id in an
 * ActionOnlyNavDirections that carries no arguments.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

public final class ApplicationECContactDetailsFragmentDirections {

    public static final Companion Companion = new Companion();

    public static NavDirections actionApplicationEcContactDetailsFragmentToApplicationContactPermissionFragment() {
        return Companion.actionApplicationEcContactDetailsFragmentToApplicationContactPermissionFragment();
    }

    public static final class Companion {

        /**
         * A private constructor keeps the Companion field as the only instance.
         */
        private Companion() {
        }

        public final NavDirections actionApplicationEcContactDetailsFragmentToApplicationContactPermissionFragment() {
            final ActionOnlyNavDirections action =
                    new ActionOnlyNavDirections(R.id.action_applicationEcContactDetailsFragment_to_applicationContactPermissionFragment);
            return action;
        }
    }

}
