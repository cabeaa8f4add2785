/*
 * Supplies the navigation action, with no arguments, that leads from the regulatory details step
 * to the summary.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationRegulatoryDetailsFragmentDirections {
  public static final Companion Companion = new Companion(null);

  /**
   * Static shortcut that forwards to the Companion, so callers can use the class name directly.
   */
  public static NavDirections actionApplicationRegulatoryDetailsFragmentToApplicationSummaryFragment() {
    return Companion.actionApplicationRegulatoryDetailsFragmentToApplicationSummaryFragment();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Wraps the generated action id in ActionOnlyNavDirections, which passes no arguments.
     */
    public final NavDirections actionApplicationRegulatoryDetailsFragmentToApplicationSummaryFragment() {
      return (NavDirections)(new ActionOnlyNavDirections(R.id.action_applicationRegulatoryDetailsFragment_to_applicationSummaryFragment));
    }
  }
}
