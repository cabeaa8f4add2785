/*
 * Builds the single navigation action from the manual-review screen to the next-steps screen,
 * carrying the NextStage to start at. Each call to getArguments puts the stage into a new Bundle
 * under the key nextStage. The put method is chosen by checking at run time whether NextStage is
 * Parcelable or Serializable.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragment.NextStage
import java.io.Serializable

class ApplicationDocumentManualReviewFragmentDirections private constructor() {
  /**
   * The START default is not reachable through the companion factory, which requires a stage
   * argument.
   */
  private data class
      ActionApplicationDocumentManualReviewFragmentToApplicationNextStepsFragment(
    val nextStage: NextStage = NextStage.START
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_applicationDocumentManualReviewFragment_to_applicationNextStepsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Checked in order Parcelable then Serializable, so only one entry is written. A type
      // implementing neither interface leaves the Bundle empty.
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
        /**
         * Returns a new directions object on each call, so equal stages produce equal, but
         * distinct, instances.
         */
        actionApplicationDocumentManualReviewFragmentToApplicationNextStepsFragment(nextStage: NextStage):
        NavDirections =
        ActionApplicationDocumentManualReviewFragmentToApplicationNextStepsFragment(nextStage)
  }
}
