/*
 * Builds the navigation requests that leave the SMS confirmation screen of the account application
 * for five destinations: PAN creation, a cannot-progress screen and three next-steps screens.
 * Callers use the companion factory functions, which return each request as a NavDirections backed
 * by one of the private data classes below. When the request is performed, getActionId picks the
 * graph action and getArguments builds the Bundle the destination receives. No state is shared
 * between calls, and each factory call makes a new immutable value.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationNextStepsFragment.NextStage
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationPANFragment.PANStage
import java.io.Serializable

class ApplicationSMSConfirmationFragmentDirections {
  companion object {
    /**
     * Both arguments are optional, so a call with none sends panStage CREATE and isPanReset false;
     * passing only isPanReset true still sends panStage CREATE.
     */
    public fun actionApplicationSMSConfirmationFragmentToApplicationCreatePANFragment(
        panStage: PANStage = PANStage.CREATE,
        isPanReset: kotlin.Boolean = false
    ): NavDirections = ActionApplicationSMSConfirmationFragmentToApplicationCreatePANFragment(
        panStage = panStage,
        isPanReset = isPanReset
    )

    /**
     * With no arguments the destination gets an empty mainText, mainTextLinks true, no header and
     * the exit-application label; buttonText is a string resource id, not text.
     */
    public fun actionApplicationSMSConfirmationFragmentToApplicationCanNotProgressFragment(
        mainText: kotlin.String = "",
        mainTextLinks: kotlin.Boolean = true,
        headerText: kotlin.String? = null,
        buttonText: kotlin.Int = R.string.account_application_exit_application_button
    ): NavDirections = ActionApplicationSMSConfirmationFragmentToApplicationCanNotProgressFragment(
        mainText = mainText,
        mainTextLinks = mainTextLinks,
        headerText = headerText,
        buttonText = buttonText
    )

    /**
     * The stage defaults to IDENTITY but any NextStage may be passed; the action id, and so the
     * destination, stays the same whatever stage is given.
     */
    public fun actionApplicationSMSConfirmationFragmentToApplicationNextStepsIdentityFragment(
        nextStage: NextStage = NextStage.IDENTITY
    ): NavDirections =
        ActionApplicationSMSConfirmationFragmentToApplicationNextStepsIdentityFragment(
        nextStage = nextStage
    )

    /**
     * Only the default stage and action differ from the identity request; passing another
     * NextStage changes the argument but not the target.
     */
    public fun actionApplicationSMSConfirmationFragmentToApplicationNextStepsAddressFragment(
        nextStage: NextStage = NextStage.ADDRESS
    ): NavDirections =
        ActionApplicationSMSConfirmationFragmentToApplicationNextStepsAddressFragment(
        nextStage = nextStage
    )

    public fun actionApplicationSMSConfirmationFragmentToApplicationNextStepsAdditionalFragment(
        nextStage: NextStage = NextStage.ADDITIONAL
    ): NavDirections =
        ActionApplicationSMSConfirmationFragmentToApplicationNextStepsAdditionalFragment(
        nextStage = nextStage
    )
  }

  private data class ActionApplicationSMSConfirmationFragmentToApplicationCreatePANFragment(
    public val panStage: PANStage = PANStage.CREATE,
    public val isPanReset: kotlin.Boolean = false
  ) : NavDirections {
    /**
     * The navigation component resolves this id against the current destination's actions to find
     * the target screen.
     */
    override fun getActionId(): Int = R.id.action_applicationSMSConfirmationFragment_to_applicationCreatePANFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The type check runs on each call: a Parcelable PANStage is stored as a parcelable,
        // otherwise as a serializable, and if it is neither, the "panStage" key is left out of the
        // Bundle.
        if (Parcelable::class.java.isAssignableFrom(PANStage::class.java)) {
          result.putParcelable("panStage", this.panStage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PANStage::class.java)) {
          result.putSerializable("panStage", this.panStage as Serializable)
        }
        // Keys are the argument names the destination reads back, so renaming one here breaks that
        // lookup.
        result.putBoolean("isPanReset", this.isPanReset)
        return result
      }
  }

  private data class ActionApplicationSMSConfirmationFragmentToApplicationCanNotProgressFragment(
    public val mainText: kotlin.String = "",
    public val mainTextLinks: kotlin.Boolean = true,
    public val headerText: kotlin.String? = null,
    public val buttonText: kotlin.Int = R.string.account_application_exit_application_button
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSMSConfirmationFragment_to_applicationCanNotProgressFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("mainText", this.mainText)
        result.putBoolean("mainTextLinks", this.mainTextLinks)
        // A null headerText is still written, so the key is present with a null value rather than
        // absent.
        result.putString("headerText", this.headerText)
        // Stored as a plain int, so the destination receives the resource id and not resolved
        // text.
        result.putInt("buttonText", this.buttonText)
        return result
      }
  }

  private data class ActionApplicationSMSConfirmationFragmentToApplicationNextStepsIdentityFragment(
    public val nextStage: NextStage = NextStage.IDENTITY
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSMSConfirmationFragment_to_applicationNextStepsIdentityFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Same Parcelable-then-Serializable choice as for panStage; the Bundle stays empty if
        // NextStage is neither.
        if (Parcelable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putParcelable("nextStage", this.nextStage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putSerializable("nextStage", this.nextStage as Serializable)
        }
        return result
      }
  }

  private data class ActionApplicationSMSConfirmationFragmentToApplicationNextStepsAddressFragment(
    public val nextStage: NextStage = NextStage.ADDRESS
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSMSConfirmationFragment_to_applicationNextStepsAddressFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putParcelable("nextStage", this.nextStage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putSerializable("nextStage", this.nextStage as Serializable)
        }
        return result
      }
  }

  /**
   * Same shape as the identity and address requests, differing only in its default stage
   * ADDITIONAL and its action id.
   */
  private data class ActionApplicationSMSConfirmationFragmentToApplicationNextStepsAdditionalFragment(
    public val nextStage: NextStage = NextStage.ADDITIONAL
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationSMSConfirmationFragment_to_applicationNextStepsAdditionalFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putParcelable("nextStage", this.nextStage as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NextStage::class.java)) {
          result.putSerializable("nextStage", this.nextStage as Serializable)
        }
        return result
      }
  }
}
