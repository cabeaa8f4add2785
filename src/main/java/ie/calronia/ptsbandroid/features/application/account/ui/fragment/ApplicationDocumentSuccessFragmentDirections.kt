/*
 * Builds the navigation actions that lead away from the document-success screen. Two of them carry
 * only an action id through ActionOnlyNavDirections. The next-steps action also carries a
 * NextStage value, packed by its private data class under the "nextStage" key.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

class ApplicationDocumentSuccessFragmentDirections private constructor() {
  private data class ActionApplicationDocumentSuccessFragmentToApplicationNextStepsFragment(
    val nextStage: ApplicationNextStepsFragment.NextStage = ApplicationNextStepsFragment.NextStage.ADDITIONAL) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentSuccessFragment_to_applicationNextStepsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The branch is chosen at runtime from NextStage's class. A Kotlin enum extends
      // java.lang.Enum, which is Serializable, so the Serializable branch runs unless NextStage
      // also implements Parcelable. In that case the Parcelable check, tested first, wins.
      if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  companion object {
    fun actionApplicationDocumentSuccessFragmentToApplicationEnablePushNotificationFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationDocumentSuccessFragment_to_applicationEnablePushNotificationFragment)

    /**
     * Omitting the argument sends NextStage.ADDITIONAL, the same default as the data class.
     */
    fun actionApplicationDocumentSuccessFragmentToApplicationNextStepsFragment(nextStage: ApplicationNextStepsFragment.NextStage
        = ApplicationNextStepsFragment.NextStage.ADDITIONAL): NavDirections =
        ActionApplicationDocumentSuccessFragmentToApplicationNextStepsFragment(nextStage)

    fun actionApplicationDocumentSuccessFragmentToApplicationBiometricConsentFragment(): NavDirections
        =
        ActionOnlyNavDirections(R.id.action_applicationDocumentSuccessFragment_to_applicationBiometricConsentFragment)
  }
}
