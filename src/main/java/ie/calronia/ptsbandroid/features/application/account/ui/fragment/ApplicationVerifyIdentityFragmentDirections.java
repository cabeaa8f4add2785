/*
 * Supplies the navigation action from the identity document choice to the personal details
 * confirmation screen as a NavDirections object, reached through a single Companion instance whose
 * constructor is private.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

public final class ApplicationVerifyIdentityFragmentDirections {
    public static final ApplicationVerifyIdentityFragmentDirections.Companion Companion = new ApplicationVerifyIdentityFragmentDirections.Companion();

    public static final class Companion {
        private Companion() {
        }

        public final NavDirections actionApplicationVerifyIdentityFragmentToApplicationConfirmPersonalDetailsFragment() {
            // ActionOnlyNavDirections carries only the action id and passes no arguments.
            return new ActionOnlyNavDirections(R.id.action_applicationVerifyIdentityFragment_to_applicationConfirmPersonalDetailsFragment);
        }

    }
}
