/*
 * Builds the navigation actions of the PAN create and confirm flow, each one a NavDirections with
 * a fixed action id. Two actions carry arguments: a PANStage and reset flag for the confirm
 * screen, and a Behaviour for SMS confirmation. Private data classes hold these arguments and
 * write them into a Bundle on request. The confirm-to-login-mobile action has no arguments, so it
 * uses ActionOnlyNavDirections with only its id. Callers reach all three through the companion.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationSMSConfirmationFragment.Behaviour
import java.io.Serializable

/**
 * Never instantiated; the private constructor leaves only the companion factories usable.
 */
class ApplicationPANFragmentDirections private constructor() {
  private data class ActionApplicationCreatePANFragmentToApplicationConfirmPANFragment(
    val panStage: PANStage = PANStage.CONFIRM,
    val isPanReset: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationCreatePANFragment_to_applicationConfirmPANFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // panStage is stored as a Parcelable or Serializable depending on what PANStage
        // implements; a type that is neither leaves the key out.
        if (Parcelable::class.java.isAssignableFrom(PANStage::class.java)) {
          result.putParcelable("panStage", this.panStage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PANStage::class.java)) {
          result.putSerializable("panStage", this.panStage as Serializable)
        }
        // The reset flag is written whichever branch above handled panStage, so the destination
        // always receives it.
        result.putBoolean("isPanReset", this.isPanReset)
        return result
      }
  }

  private data class ActionApplicationConfirmPANFragmentToApplicationSMSConfirmationFragment(
    val behaviour: Behaviour = Behaviour.NEW_CUSTOMER_OTP
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_applicationConfirmPANFragment_to_applicationSMSConfirmationFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Behaviour::class.java)) {
          result.putParcelable("behaviour", this.behaviour as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Behaviour::class.java)) {
          result.putSerializable("behaviour", this.behaviour as Serializable)
        }
        return result
      }
  }

  companion object {
    /**
     * ActionOnlyNavDirections supplies an empty Bundle, so the login mobile screen receives no
     * arguments from this action.
     */
    fun actionApplicationConfirmPANFragmentToApplicationLoginMobileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationConfirmPANFragment_to_applicationLoginMobileFragment)

    fun
        actionApplicationConfirmPANFragmentToApplicationSMSConfirmationFragment(behaviour: Behaviour =
        Behaviour.NEW_CUSTOMER_OTP): NavDirections =
        ActionApplicationConfirmPANFragmentToApplicationSMSConfirmationFragment(behaviour)

    /**
     * With no arguments this opens the confirm screen at the CONFIRM stage with the reset flag
     * off.
     */
    fun actionApplicationCreatePANFragmentToApplicationConfirmPANFragment(panStage: PANStage =
        PANStage.CONFIRM, isPanReset: Boolean = false): NavDirections =
        ActionApplicationCreatePANFragmentToApplicationConfirmPANFragment(panStage, isPanReset)
  }
}
