/*
 * Supplies the single navigation target after the third-party consent step.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationProductsAndServicesThirdPartyFragmentDirections {
  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Builds NavDirections without arguments for the action to terms and conditions, from its
     * generated id.
     */
    public final NavDirections actionApplicationProductsAndServicesThirdPartyFragmentToApplicationTermsAndConditionsFragment() {
      return (NavDirections)(new ActionOnlyNavDirections(R.id.action_applicationProductsAndServicesThirdPartyFragment_to_applicationTermsAndConditionsFragment));
    }
  }
}
