/*
 * Supplies the two navigation actions that leave the address details screen, one to the documents
 * accepted screen and one to the not-IE-resident screen. Each returns an ActionOnlyNavDirections
 * that carries only the action id and no arguments. The static methods delegate to the Companion,
 * so callers can use either form.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationAddressDetailsFragmentDirections {

    public static final Companion Companion = new Companion(null);

    public static NavDirections actionApplicationAddressDetailsFragmentToApplicationDocumentsAcceptedFragment() {
        return Companion.actionApplicationAddressDetailsFragmentToApplicationDocumentsAcceptedFragment();
    }

    public static NavDirections actionApplicationAddressDetailsFragmentToApplicationNotIEResidentFragment() {
        return Companion.actionApplicationAddressDetailsFragmentToApplicationNotIEResidentFragment();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns a new object on each call; the action id must exist in the navigation graph that
         * the NavController uses.
         */
        public final NavDirections actionApplicationAddressDetailsFragmentToApplicationDocumentsAcceptedFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationAddressDetailsFragment_to_applicationDocumentsAcceptedFragment);
        }

        public final NavDirections actionApplicationAddressDetailsFragmentToApplicationNotIEResidentFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationAddressDetailsFragment_to_applicationNotIEResidentFragment);
        }
    }
}
