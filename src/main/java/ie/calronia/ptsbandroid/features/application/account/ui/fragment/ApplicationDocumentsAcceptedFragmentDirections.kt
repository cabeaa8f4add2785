/*
 * Builds the navigation actions that lead away from the documents-accepted screen. One goes to the
 * camera-denied screen with no arguments. The other goes to the processing screen and carries a
 * mainText resource id in a Bundle under the "mainText" key.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R

class ApplicationDocumentsAcceptedFragmentDirections private constructor() {
  /**
   * mainText is a string resource id, so the processing screen must read it as an Int and resolve
   * it itself.
   */
  private data class ActionApplicationDocumentsAcceptedFragmentToApplicationDocumentProcessingFragment(
    val mainText: Int = R.string.application_document_processing_text) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentsAcceptedFragment_to_applicationDocumentProcessingFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("mainText", this.mainText)
      return result
    }
  }

  companion object {
    /**
     * This action carries no arguments, so its bundle is empty.
     */
    fun actionApplicationDocumentsAcceptedFragmentToApplicationCameraDeniedFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationDocumentsAcceptedFragment_to_applicationCameraDeniedFragment)

    fun actionApplicationDocumentsAcceptedFragmentToApplicationDocumentProcessingFragment(mainText:
        Int = R.string.application_document_processing_text): NavDirections =
        ActionApplicationDocumentsAcceptedFragmentToApplicationDocumentProcessingFragment(mainText)
  }
}
