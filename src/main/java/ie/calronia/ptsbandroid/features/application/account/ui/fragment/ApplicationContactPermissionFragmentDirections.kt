/*
 * Builds the navigation directions for the three actions that leave the contact permission screen.
 * The contact-preferences action takes no arguments and is wrapped in ActionOnlyNavDirections. The
 * PAN and next-steps actions keep their arguments in private data classes, whose getArguments
 * packs them into a Bundle under fixed keys. The class constructor and both data classes are
 * private, so callers obtain directions only through the companion factory functions.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

class ApplicationContactPermissionFragmentDirections private constructor() {
  private data class ActionApplicationContactPermissionFragmentToApplicationCreatePANFragment(
    public val panStage: ApplicationPANFragment.PANStage = ApplicationPANFragment.PANStage.CREATE,
    public val isPanReset: Boolean = false
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationContactPermissionFragment_to_applicationCreatePANFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      // The argument's type is checked at runtime for Parcelable first and then Serializable, and
      // the first match picks the Bundle method; if the type is neither, "panStage" is left out of
      // the bundle.
      if (Parcelable::class.java.isAssignableFrom(ApplicationPANFragment.PANStage::class.java)) {
        result.putParcelable("panStage", this.panStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationPANFragment.PANStage::class.java)) {
        result.putSerializable("panStage", this.panStage as Serializable)
      }
      // isPanReset is always stored, so the receiving screen gets an explicit false when the
      // default is used.
      result.putBoolean("isPanReset", this.isPanReset)
      return result
    }
  }

  private data class ActionApplicationContactPermissionFragmentToApplicationNextStepsFragment(
    public val nextStage: ApplicationNextStepsFragment.NextStage =
        ApplicationNextStepsFragment.NextStage.ADDITIONAL
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationContactPermissionFragment_to_applicationNextStepsFragment

    public override fun getArguments(): Bundle {
      val result = Bundle()
      // The same Parcelable-then-Serializable check applies here; if neither matches, "nextStage"
      // is absent and the bundle is empty.
      if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  public companion object {
    public fun actionApplicationContactPermissionFragmentToApplicationContactPreferencesFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationContactPermissionFragment_to_applicationContactPreferencesFragment)

    /**
     * These defaults match the data class defaults, so a call with no arguments gives panStage
     * CREATE and isPanReset false.
     */
    public fun actionApplicationContactPermissionFragmentToApplicationCreatePANFragment(panStage:
        ApplicationPANFragment.PANStage = ApplicationPANFragment.PANStage.CREATE, isPanReset: Boolean
        = false): NavDirections =
        ActionApplicationContactPermissionFragmentToApplicationCreatePANFragment(panStage,
        isPanReset)

    public fun actionApplicationContactPermissionFragmentToApplicationNextStepsFragment(nextStage:
        ApplicationNextStepsFragment.NextStage = ApplicationNextStepsFragment.NextStage.ADDITIONAL):
        NavDirections =
        ActionApplicationContactPermissionFragmentToApplicationNextStepsFragment(nextStage)
  }
}
