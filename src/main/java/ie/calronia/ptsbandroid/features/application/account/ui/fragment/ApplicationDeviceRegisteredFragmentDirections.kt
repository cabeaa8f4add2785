/*
 * Builds the one navigation action from the device-registered screen to the next-steps screen,
 * carrying which NextStage to open at. The stage is stored in the Bundle with putParcelable or
 * putSerializable. The choice is made at run time by which of those interfaces NextStage
 * implements.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragment.NextStage
import java.io.Serializable

class ApplicationDeviceRegisteredFragmentDirections private constructor() {
  /**
   * The START default applies only to direct construction; the companion factory always passes a
   * stage explicitly.
   */
  private data class
      ActionApplicationDeviceRegisteredFragmentToApplicationNextStepsFragment(
    val nextStage: NextStage = NextStage.START
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_applicationDeviceRegisteredFragment_to_applicationNextStepsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked first, so a type implementing both is stored as Parcelable. If
      // NextStage implements neither, the Bundle has no nextStage entry.
      if (Parcelable::class.java.isAssignableFrom(NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  companion object {
    fun
        actionApplicationDeviceRegisteredFragmentToApplicationNextStepsFragment(nextStage: NextStage):
        NavDirections =
        ActionApplicationDeviceRegisteredFragmentToApplicationNextStepsFragment(nextStage)
  }
}
