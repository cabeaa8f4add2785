/*
 * Builds the navigation directions for leaving the confirm-personal-details screen toward four
 * destinations: camera denied, edit personal details, document processing and additional next
 * steps. The companion factory functions are the only entry point, since the outer class cannot be
 * created and the three argument-carrying direction classes are private. Each direction pairs a
 * nav graph action id with a Bundle holding its single argument under a fixed key. Each factory
 * default matches the default on its data class, so calling a factory with no argument gives the
 * same Bundle as the class default.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

/**
 * The private constructor means this class only serves as a namespace for its companion factories.
 */
class ApplicationConfirmPersonalDetailsFragmentDirections private constructor() {
  private data class ActionApplicationConfirmPersonalDetailsFragmentToApplicationEditPersonalDetailsFragment(
    val editMode: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationConfirmPersonalDetailsFragment_to_applicationEditPersonalDetailsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key "editMode" must match the argument name the destination reads, and because the
      // default is true, calling the factory with no argument opens the edit screen in edit mode.
      result.putBoolean("editMode", this.editMode)
      return result
    }
  }

  private data class ActionApplicationConfirmPersonalDetailsFragmentToApplicationDocumentProcessingFragment(
    val mainText: Int = R.string.application_document_processing_text
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationConfirmPersonalDetailsFragment_to_applicationDocumentProcessingFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // mainText is stored as a string resource id, not resolved text, so the destination looks up
      // the string itself.
      result.putInt("mainText", this.mainText)
      return result
    }
  }

  private data class ActionApplicationConfirmPersonalDetailsFragmentToApplicationNextStepsAdditionalFragment(
    val nextStage: ApplicationNextStepsFragment.NextStage =
        ApplicationNextStepsFragment.NextStage.ADDITIONAL
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationConfirmPersonalDetailsFragment_to_applicationNextStepsAdditionalFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The argument type is checked at run time, and Parcelable wins over Serializable. If
      // NextStage implements neither, the Bundle comes back empty and the destination receives no
      // nextStage.
      if(Parcelable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putParcelable("nextStage", this.nextStage as Parcelable)
      } else if(Serializable::class.java.isAssignableFrom(ApplicationNextStepsFragment.NextStage::class.java)) {
        result.putSerializable("nextStage", this.nextStage as Serializable)
      }
      return result
    }
  }

  companion object {
    /**
     * This action carries no arguments, so the action id alone in an ActionOnlyNavDirections is
     * enough.
     */
    fun actionApplicationConfirmPersonalDetailsFragmentToApplicationCameraDeniedFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationConfirmPersonalDetailsFragment_to_applicationCameraDeniedFragment)

    fun actionApplicationConfirmPersonalDetailsFragmentToApplicationEditPersonalDetailsFragment(
      editMode: Boolean = true
    ): NavDirections =
        ActionApplicationConfirmPersonalDetailsFragmentToApplicationEditPersonalDetailsFragment(editMode)

    fun actionApplicationConfirmPersonalDetailsFragmentToApplicationDocumentProcessingFragment(
      mainText: Int = R.string.application_document_processing_text
    ): NavDirections =
        ActionApplicationConfirmPersonalDetailsFragmentToApplicationDocumentProcessingFragment(mainText)

    fun actionApplicationConfirmPersonalDetailsFragmentToApplicationNextStepsAdditionalFragment(
      nextStage: ApplicationNextStepsFragment.NextStage =
          ApplicationNextStepsFragment.NextStage.ADDITIONAL
    ): NavDirections =
        ActionApplicationConfirmPersonalDetailsFragmentToApplicationNextStepsAdditionalFragment(nextStage)
  }
}
