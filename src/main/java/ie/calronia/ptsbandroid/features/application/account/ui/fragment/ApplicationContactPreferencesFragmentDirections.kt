/*
 * Holds the navigation actions that lead from the contact preferences screen, one to the PAN
 * screen and one to the next steps screen. Each private action class packs its arguments into a
 * Bundle under fixed keys and gives the id of its navigation action. Callers can only get
 * instances through the companion factory methods, which use the same default values as the
 * classes.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

/**
 * The private constructor stops instantiation, so the companion functions are the only entry
 * points.
 */
class ApplicationContactPreferencesFragmentDirections private constructor() {
  private data class ActionApplicationContactPreferencesFragmentToApplicationCreatePANFragment(
    val panStage: ApplicationPANFragment.PANStage = ApplicationPANFragment.PANStage.CREATE,
    val isPanReset: Boolean = false
  ) : NavDirections {
    /**
     * The cast is reached only on the branch whose runtime isAssignableFrom check proved it holds;
     * the annotation only silences the static cast warning.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried first, then Serializable; if the stage type implements neither,
      // "panStage" is simply left out of the Bundle.
      if (Parcelable::class.java.isAssignableFrom(ApplicationPANFragment.PANStage::class.java)) {
        result.putParcelable("panStage", this.panStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationPANFragment.PANStage::class.java)) {
        result.putSerializable("panStage", this.panStage as Serializable)
      }
      // "isPanReset" is always written, so the receiver gets false even when the caller passes
      // nothing.
      result.putBoolean("isPanReset", this.isPanReset)
      return result
    }

    override fun getActionId(): Int = R.id.action_applicationContactPreferencesFragment_to_applicationCreatePANFragment
  }

  private data class ActionApplicationContactPreferencesFragmentToApplicationNextStepsFragment(
    val nextStage: ApplicationNextStepsFragment.NextStage =
        ApplicationNextStepsFragment.NextStage.ADDITIONAL
  ) : NavDirections {
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Uses the same Parcelable-then-Serializable choice as the PAN action, keyed "nextStage".
      if (Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }

    override fun getActionId(): Int = R.id.action_applicationContactPreferencesFragment_to_applicationNextStepsFragment
  }

  companion object {
    /**
     * With no arguments this yields stage CREATE with isPanReset false.
     */
    fun actionApplicationContactPreferencesFragmentToApplicationCreatePANFragment(
      panStage: ApplicationPANFragment.PANStage = ApplicationPANFragment.PANStage.CREATE,
      isPanReset: Boolean = false
    ): NavDirections =
        ActionApplicationContactPreferencesFragmentToApplicationCreatePANFragment(panStage,
        isPanReset)

    /**
     * With no argument this yields stage ADDITIONAL.
     */
    fun actionApplicationContactPreferencesFragmentToApplicationNextStepsFragment(
      nextStage: ApplicationNextStepsFragment.NextStage =
          ApplicationNextStepsFragment.NextStage.ADDITIONAL
    ): NavDirections =
        ActionApplicationContactPreferencesFragmentToApplicationNextStepsFragment(nextStage)
  }
}
