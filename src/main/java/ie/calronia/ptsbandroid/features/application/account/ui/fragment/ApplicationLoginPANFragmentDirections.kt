/*
 * Builds the navigation actions that leave the login PAN screen, each one a NavDirections that
 * pairs a fixed action id with a Bundle of arguments. Callers use the companion factory methods,
 * which hide the private data classes behind the NavDirections type. The data classes hold the
 * argument values and turn them into a Bundle only when the navigation component calls
 * getArguments. One action leads to the can-not-progress screen with text and button arguments;
 * the other leads to SMS confirmation with a Behaviour argument.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationSMSConfirmationFragment.Behaviour
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; only its companion factories are
 * used.
 */
class ApplicationLoginPANFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same argument values compare equal.
   */
  private data class ActionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(
    val mainText: String = "",
    val mainTextLinks: Boolean = true,
    val headerText: String? = null,
    val buttonText: Int = R.string.account_application_exit_application_button
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationLoginPANFragment_to_applicationCanNotProgressFragment

    /**
     * The Bundle keys must match the argument names the destination reads; a null headerText is
     * stored as a null string under its key.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("mainText", this.mainText)
        result.putBoolean("mainTextLinks", this.mainTextLinks)
        result.putString("headerText", this.headerText)
        result.putInt("buttonText", this.buttonText)
        return result
      }
  }

  private data class ActionApplicationLoginPANFragmentToApplicationSMSConfirmationFragment(
    val behaviour: Behaviour = Behaviour.RESUME_LOGIN_OTP
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_applicationLoginPANFragment_to_applicationSMSConfirmationFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Behaviour is stored as a Parcelable if its class implements Parcelable, otherwise as a
        // Serializable; a type that is neither leaves the key out and returns an empty Bundle.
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
     * These defaults repeat the data class defaults, so calling with no arguments gives an empty
     * main text, links on, no header and the exit-application button label.
     */
    fun actionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(
      mainText: String = "",
      mainTextLinks: Boolean = true,
      headerText: String? = null,
      buttonText: Int = R.string.account_application_exit_application_button
    ): NavDirections =
        ActionApplicationLoginPANFragmentToApplicationCanNotProgressFragment(mainText,
      mainTextLinks, headerText, buttonText)

    fun
        actionApplicationLoginPANFragmentToApplicationSMSConfirmationFragment(behaviour: Behaviour =
        Behaviour.RESUME_LOGIN_OTP): NavDirections =
        ActionApplicationLoginPANFragmentToApplicationSMSConfirmationFragment(behaviour)
  }
}
