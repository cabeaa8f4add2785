/*
 * Navigation actions that lead out of the next-steps screen. Each method on the companion wraps
 * one action id in an ActionOnlyNavDirections, which carries no arguments, and the result can be
 * passed to NavController.navigate. The companion holds no state, so calls can be made in any
 * order.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class ApplicationNextStepsFragmentDirections {
    @NotNull
    public static final ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentDirections.Companion Companion = new ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragmentDirections.Companion(null);
    
    public static final class Companion {
        
        @NotNull()
        public final NavDirections actionApplicationNextStepsFragmentToApplicationAddressDetailsFragment() {
            // Only the action id travels; the target receives an empty argument Bundle, and
            // NavController.navigate throws IllegalArgumentException if the id is not reachable
            // from the current destination.
            return new ActionOnlyNavDirections(R.id.action_applicationNextStepsFragment_to_applicationAddressDetailsFragment);
        }
        
        @NotNull()
        public final NavDirections actionApplicationNextStepsFragmentToApplicationAdditionalDetailsFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationNextStepsFragment_to_applicationAdditionalDetailsFragment);
        }
        
        @NotNull()
        public final NavDirections actionApplicationNextStepsFragmentToApplicationVerifyIdentityFragment() {
            return new ActionOnlyNavDirections(R.id.action_applicationNextStepsFragment_to_applicationVerifyIdentityFragment);
        }
        
        private Companion() {
            super();
        }
        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
