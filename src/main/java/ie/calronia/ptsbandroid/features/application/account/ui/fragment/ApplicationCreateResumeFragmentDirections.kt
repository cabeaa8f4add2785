/*
 * Builds the navigation actions that leave the create-resume screen. Two of them carry only an
 * action id. The action to the can-not-progress screen also packs four arguments into a Bundle
 * under fixed keys, which the destination reads back.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R

class ApplicationCreateResumeFragmentDirections private constructor() {
  /**
   * Holds the arguments for the can-not-progress route. Because it is a data class, two instances
   * with equal fields compare equal.
   */
  private data class ActionApplicationCreateResumeFragmentToApplicationCanNotProgressFragment(
    val mainText: String,
    val headerText: String,
    val mainTextLinks: Boolean,
    val buttonText: Int
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_applicationCreateResumeFragment_to_applicationCanNotProgressFragment

    /**
     * Builds a new Bundle on each call. The key strings must match the argument names the
     * destination declares, or it will not find the values. buttonText is a string resource id.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("mainText", this.mainText)
      result.putString("headerText", this.headerText)
      result.putBoolean("mainTextLinks", this.mainTextLinks)
      result.putInt("buttonText", this.buttonText)
      return result
    }
  }

  companion object {
    fun actionApplicationCreateResumeFragmentToApplicationAccountListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationCreateResumeFragment_to_applicationAccountListFragment)

    /**
     * Callers must supply only the two texts. For example, passing just mainText and headerText
     * yields mainTextLinks=false and buttonText=R.string.close.
     */
    fun actionApplicationCreateResumeFragmentToApplicationCanNotProgressFragment(
      mainText: String,
      headerText: String,
      mainTextLinks: Boolean = false,
      buttonText: Int = R.string.close
    ): NavDirections =
        ActionApplicationCreateResumeFragmentToApplicationCanNotProgressFragment(mainText,
            headerText, mainTextLinks, buttonText)

    fun actionApplicationCreateResumeFragmentToApplicationLoginMobileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationCreateResumeFragment_to_applicationLoginMobileFragment)
  }
}
