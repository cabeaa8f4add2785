/*
 * Builds the navigation requests that lead from the application summary screen to its follow-up
 * screens. Each companion factory pairs an action id from R.id with the arguments that destination
 * needs. Four of the routes carry an editMode flag, which getArguments writes into a Bundle. The
 * products-and-services route has no arguments and uses ActionOnlyNavDirections. The private
 * constructor prevents instances, so callers go through the companion functions only.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R

class ApplicationSummaryFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same editMode compare equal; editMode defaults to
   * true, so omitting it opens the destination in edit mode.
   */
  private data class ActionApplicationSummaryFragmentToApplicationAdditionalFragment(
    val editMode: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSummaryFragment_to_applicationAdditionalFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "editMode" must match the argument name the destination declares; a fresh Bundle
        // is built on every call, so a caller changing it does not change this object.
        result.putBoolean("editMode", this.editMode)
        return result
      }
  }

  /**
   * Same shape as the additional-details action; only the action id differs.
   */
  private data class ActionApplicationSummaryFragmentToApplicationRegulatoryFragment(
    val editMode: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSummaryFragment_to_applicationRegulatoryFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("editMode", this.editMode)
        return result
      }
  }

  private data class ActionApplicationSummaryFragmentToApplicationContactDetailsFragment(
    val editMode: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSummaryFragment_to_applicationContactDetailsFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("editMode", this.editMode)
        return result
      }
  }

  private data class ActionApplicationSummaryFragmentToApplicationEcContactDetailsFragment(
    val editMode: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSummaryFragment_to_applicationEcContactDetailsFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("editMode", this.editMode)
        return result
      }
  }

  /**
   * Every factory returns the NavDirections interface so the private data classes stay hidden, and
   * every editMode parameter defaults to true.
   */
  companion object {
    fun actionApplicationSummaryFragmentToApplicationAdditionalFragment(editMode: Boolean = true):
        NavDirections = ActionApplicationSummaryFragmentToApplicationAdditionalFragment(editMode)

    fun actionApplicationSummaryFragmentToApplicationRegulatoryFragment(editMode: Boolean = true):
        NavDirections = ActionApplicationSummaryFragmentToApplicationRegulatoryFragment(editMode)

    /**
     * This destination takes no arguments, so only the action id is supplied and getArguments
     * yields an empty Bundle.
     */
    fun actionApplicationSummaryFragmentToApplicationProductsAndServicesFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationSummaryFragment_to_applicationProductsAndServicesFragment)

    fun actionApplicationSummaryFragmentToApplicationContactDetailsFragment(editMode: Boolean =
        true): NavDirections =
        ActionApplicationSummaryFragmentToApplicationContactDetailsFragment(editMode)

    fun actionApplicationSummaryFragmentToApplicationEcContactDetailsFragment(editMode: Boolean =
        true): NavDirections =
        ActionApplicationSummaryFragmentToApplicationEcContactDetailsFragment(editMode)
  }
}
