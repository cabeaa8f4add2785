/*
 * Supplies the one navigation action from the additional details screen to the regulatory details
 * screen. It is a NavDirections with no arguments, meant to be passed to a NavController's
 * navigate. The static method only delegates to the Companion.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationAdditionalDetailsFragmentDirections {
    public static final Companion Companion = new Companion(null);

    public static NavDirections actionApplicationAdditionalDetailsFragmentToApplicationRegulatoryDetailsFragment() {
        return Companion.actionApplicationAdditionalDetailsFragmentToApplicationRegulatoryDetailsFragment();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds a new object on every call, holding only the action id and an empty argument
         * bundle.
         */
        public final NavDirections actionApplicationAdditionalDetailsFragmentToApplicationRegulatoryDetailsFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationAdditionalDetailsFragment_to_applicationRegulatoryDetailsFragment);
        }
    }
}
