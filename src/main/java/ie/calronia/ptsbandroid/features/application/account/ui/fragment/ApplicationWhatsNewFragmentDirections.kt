/*
 * Describes the navigation action from the requirements screen to the next-steps screen, with one
 * nextStage argument that defaults to START. The companion factory returns the private action
 * typed as NavDirections, and the navigation controller reads its action ID and argument bundle.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

class ApplicationWhatsNewFragmentDirections {
  private data class ActionApplicationWhatsNewFragmentToApplicationNextStepsFragment(
    public val nextStage: ApplicationNextStepsFragment.NextStage =
        ApplicationNextStepsFragment.NextStage.START
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationWhatsNewFragment_to_applicationNextStepsFragment

    @Suppress("CheckResult")
    public override fun getArguments(): Bundle {
      val result = Bundle()
      // Chooses the Bundle put method at run time by checking NextStage's type; Parcelable is
      // tested first, so it wins if both apply, and if neither applies the bundle stays empty.
      if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  public companion object {
    public fun actionApplicationWhatsNewFragmentToApplicationNextStepsFragment(nextStage:
        ApplicationNextStepsFragment.NextStage = ApplicationNextStepsFragment.NextStage.START):
        NavDirections = ActionApplicationWhatsNewFragmentToApplicationNextStepsFragment(nextStage)
  }
}
