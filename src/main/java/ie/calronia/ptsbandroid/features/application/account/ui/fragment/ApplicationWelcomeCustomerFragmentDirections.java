/*
 * Supplies the two navigation actions out of the new-or-existing-customer screen, one to the
 * create or resume screen and one to the can't-login screen. Each is built as an argument-free
 * NavDirections from a single Companion instance whose constructor is private.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

public final class ApplicationWelcomeCustomerFragmentDirections {
    public static final ApplicationWelcomeCustomerFragmentDirections.Companion Companion = new ApplicationWelcomeCustomerFragmentDirections.Companion();

    public static final class Companion {
        private Companion() {
        }

        public final NavDirections actionApplicationWelcomeCustomerFragmentToApplicationCreateResumeFragment() {
            // Action taken when the user picks the new customer option.
            return new ActionOnlyNavDirections(R.id.action_applicationWelcomeCustomerFragment_to_applicationCreateResumeFragment);
        }

        public final NavDirections actionApplicationWelcomeCustomerFragmentToApplicationCantLoginFragment() {
            // Action taken when the user does not know their number.
            return new ActionOnlyNavDirections(R.id.action_applicationWelcomeCustomerFragment_to_applicationCantLoginFragment);
        }

    }
}
