/*
 * Supplies the two navigation targets leaving the marketing-consent step, as NavDirections without
 * arguments, built from generated action ids.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationProductsAndServicesFragmentDirections {
  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Used after a Yes consent; the action carries no arguments.
     */
    public final NavDirections actionApplicationProductsAndServicesToApplicationProductsAndServicesThirdPartyFragment() {
      return (NavDirections)(new ActionOnlyNavDirections(R.id.action_applicationProductsAndServices_to_applicationProductsAndServicesThirdPartyFragment));
    }

    /**
     * Used after a No consent, skipping the third-party step.
     */
    public final NavDirections actionApplicationProductsAndServicesToApplicationTermsAndConditionsFragment() {
      return (NavDirections)(new ActionOnlyNavDirections(R.id.action_applicationProductsAndServices_to_applicationTermsAndConditionsFragment));
    }
  }
}
