/*
 * Builds the navigation actions that leave the account list screen. The explore-accounts and
 * cannot-progress targets take no arguments, so they use action-only directions. The next-steps
 * target carries a NextStage value, ADDITIONAL by default, inside a private data class that writes
 * it into a Bundle on request.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

class ApplicationAccountListFragmentDirections {
    /**
     * Being a data class, two instances with the same nextStage compare equal.
     */
    private data class ActionApplicationAccountListFragmentToApplicationNextStepsFragment(
        val nextStage: ApplicationNextStepsFragment.NextStage =
            ApplicationNextStepsFragment.NextStage.ADDITIONAL
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_applicationAccountListFragment_to_applicationNextStepsFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is checked before Serializable; if NextStage is neither, the returned
                // Bundle has no "nextStage" entry.
                if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
                    result.putParcelable("nextStage", this.nextStage as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
                    result.putSerializable("nextStage", this.nextStage as Serializable)
                }
                return result
            }
    }

    companion object {
        fun actionApplicationAccountListFragmentToApplicationExploreAccountsFragment():
            NavDirections =
            ActionOnlyNavDirections(R.id.action_applicationAccountListFragment_to_applicationExploreAccountsFragment)

        /**
         * The default here matches the data class default, so both ways of building this direction
         * carry ADDITIONAL when no stage is given.
         */
        fun actionApplicationAccountListFragmentToApplicationNextStepsFragment(nextStage: ApplicationNextStepsFragment.NextStage = ApplicationNextStepsFragment.NextStage.ADDITIONAL):
            NavDirections =
            ActionApplicationAccountListFragmentToApplicationNextStepsFragment(nextStage)

        fun actionApplicationAccountListFragmentToApplicationEcCannotProgressAmlFragment():
            NavDirections =
            ActionOnlyNavDirections(R.id.action_applicationAccountListFragment_to_applicationEcCannotProgressAmlFragment)
    }
}
