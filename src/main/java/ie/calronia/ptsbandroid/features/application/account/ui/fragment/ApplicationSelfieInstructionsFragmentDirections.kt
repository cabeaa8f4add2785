/*
 * Builds the NavDirections for the three navigation actions that leave the selfie instructions
 * screen. Each one pairs an R.id action id with an argument Bundle. The companion functions are
 * the only way to get instances, since the class constructor and the data classes are private. Two
 * actions carry @StringRes ids, defaulting to selfie-specific strings, that the destination reads
 * under the keys mainText and title. The camera-denied action carries no arguments.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R

class ApplicationSelfieInstructionsFragmentDirections private constructor() {
  /**
   * It passes a string resource id rather than resolved text, so the processing screen resolves it
   * in its own context. As a data class, two instances with the same id are equal.
   */
  private data class ActionApplicationSelfieInstructionsFragmentToApplicationDocumentProcessingFragment(
    @StringRes
    public val mainText: Int = R.string.application_selfie_processing_text
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationSelfieInstructionsFragment_to_applicationDocumentProcessingFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The key has to match the argument name the destination declares, or the destination
        // falls back to its default.
        result.putInt("mainText", this.mainText)
        return result
      }
  }

  private data class ActionApplicationSelfieInstructionsFragmentToApplicationDocumentSuccessFragment(
    @StringRes
    public val mainText: Int = R.string.application_document_success_selfie_text,
    @StringRes
    public val title: Int = R.string.application_document_success_header
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_applicationSelfieInstructionsFragment_to_applicationDocumentSuccessFragment

    /**
     * A fresh Bundle is built on each call. For example, the defaults put the selfie success text
     * id under mainText and the header id under title.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("mainText", this.mainText)
        result.putInt("title", this.title)
        return result
      }
  }

  public companion object {
    public fun actionApplicationSelfieInstructionsFragmentToApplicationDocumentProcessingFragment(
      @StringRes mainText: Int = R.string.application_selfie_processing_text
    ): NavDirections =
        ActionApplicationSelfieInstructionsFragmentToApplicationDocumentProcessingFragment(mainText)

    public fun actionApplicationSelfieInstructionsFragmentToApplicationDocumentSuccessFragment(
      @StringRes mainText: Int = R.string.application_document_success_selfie_text,
      @StringRes title: Int = R.string.application_document_success_header
    ): NavDirections =
        ActionApplicationSelfieInstructionsFragmentToApplicationDocumentSuccessFragment(mainText,
        title)

    /**
     * ActionOnlyNavDirections supplies an empty Bundle, since the camera-denied screen takes no
     * arguments.
     */
    public fun actionApplicationSelfieInstructionsFragmentToApplicationCameraDeniedFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationSelfieInstructionsFragment_to_applicationCameraDeniedFragment)
  }
}
