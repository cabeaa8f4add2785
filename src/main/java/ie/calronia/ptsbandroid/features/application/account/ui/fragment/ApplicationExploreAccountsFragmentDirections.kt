/*
 * Builds the navigation actions that leave the explore-accounts screen. The next-steps action
 * carries a nextStage argument, START by default, and writes it into a Bundle. The cannot-progress
 * and what's-new actions carry no arguments and hold only their action id. Because the constructor
 * is private, callers get actions only through the companion functions.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragment.NextStage.START
import java.io.Serializable

class ApplicationExploreAccountsFragmentDirections private constructor() {
  /**
   * Being a data class, two actions are equal when their nextStage values are equal.
   */
  private data class ActionApplicationExploreAccountsFragmentToApplicationNextStepsFragment(
    public val nextStage: ApplicationNextStepsFragment.NextStage = START
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationExploreAccountsFragment_to_applicationNextStepsFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried first, then Serializable, by checking the NextStage class; if it is
      // neither, nextStage is not written to the Bundle.
      if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)
          ) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)
          ) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  public companion object {
    /**
     * Called with no argument from the fragment, so nextStage is START there.
     */
    public fun actionApplicationExploreAccountsFragmentToApplicationNextStepsFragment(nextStage:
        ApplicationNextStepsFragment.NextStage = START): NavDirections =
        ActionApplicationExploreAccountsFragmentToApplicationNextStepsFragment(nextStage)

    public fun actionApplicationExploreAccountsFragmentToApplicationEcCannotProgressAmlFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationExploreAccountsFragment_to_applicationEcCannotProgressAmlFragment)

    public fun actionApplicationExploreAccountsFragmentToApplicationWhatsNewFragment(): NavDirections
        =
        ActionOnlyNavDirections(R.id.action_applicationExploreAccountsFragment_to_applicationWhatsNewFragment)
  }
}
