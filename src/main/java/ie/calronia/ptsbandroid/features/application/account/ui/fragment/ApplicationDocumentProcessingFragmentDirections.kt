/*
 * Builds the navigation actions that lead away from the document-processing screen. Each companion
 * factory wraps its arguments in a private NavDirections data class, which reports one fixed
 * action id and copies the arguments into a Bundle under fixed keys. The receiving screen must
 * read those same keys with matching types. Defaults are string resource ids, so a caller that
 * passes nothing still sends predefined texts. The private constructor leaves the companion
 * functions as the only entry point.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R

class ApplicationDocumentProcessingFragmentDirections private constructor() {
  /**
   * Both fields hold string resource ids, not text, so the destination has to resolve them. As a
   * data class it compares by value, so two instances with equal ids are equal.
   */
  private data class ActionApplicationDocumentProcessingFragmentToApplicationAddressVerifiedFragment(
    val title: Int = R.string.application_verified_address_success_title,
    val mainText: Int = R.string.application_verified_address_success_message) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentProcessingFragment_to_applicationAddressVerifiedFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The keys "title" and "mainText" must match the argument names the destination reads, and
      // putInt means it must read them as Int.
      result.putInt("title", this.title)
      result.putInt("mainText", this.mainText)
      return result
    }
  }

  /**
   * Unlike the sibling actions, mainText here is the text itself, stored with putString, so the
   * destination must read a String rather than a resource id.
   */
  private data class ActionApplicationDocumentProcessingFragmentToApplicationFraudPotentialFragment(
    val mainText: String = "") : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentProcessingFragment_to_applicationFraudPotentialFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("mainText", this.mainText)
      return result
    }
  }

  /**
   * The constructor order is mainText, then title, which is the reverse of the address-verified
   * action, and both are Int. Positional callers can swap them silently, so named arguments are
   * safer.
   */
  private data class ActionApplicationDocumentProcessingFragmentToApplicationDocumentSuccessFragment(
    val mainText: Int = R.string.application_document_success_text,
    val title: Int = R.string.application_document_success_header) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentProcessingFragment_to_applicationDocumentSuccessFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("mainText", this.mainText)
      result.putInt("title", this.title)
      return result
    }
  }

  private data class ActionApplicationDocumentProcessingFragmentToApplicationDocumentLimitFragment(
    val mainText: Int = R.string.application_verified_address_out_of_retries_message) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationDocumentProcessingFragment_to_applicationDocumentLimitFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("mainText", this.mainText)
      return result
    }
  }

  companion object {
    /**
     * Parameters are passed through in declared order, so the defaults match the data class
     * defaults exactly.
     */
    fun actionApplicationDocumentProcessingFragmentToApplicationAddressVerifiedFragment(
      title: Int = R.string.application_verified_address_success_title,
      mainText: Int = R.string.application_verified_address_success_message): NavDirections =
        ActionApplicationDocumentProcessingFragmentToApplicationAddressVerifiedFragment(title, mainText)

    /**
     * This action takes no arguments, so ActionOnlyNavDirections supplies just the action id and
     * an empty bundle.
     */
    fun actionApplicationDocumentProcessingFragmentToApplicationDocumentManualReviewFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationDocumentProcessingFragment_to_applicationDocumentManualReviewFragment)

    fun actionApplicationDocumentProcessingFragmentToApplicationFraudPotentialFragment(
      mainText: String = ""): NavDirections =
        ActionApplicationDocumentProcessingFragmentToApplicationFraudPotentialFragment(mainText)

    /**
     * The parameters are mainText first, then title, as in the data class; swapping them would
     * compile and show the wrong strings.
     */
    fun actionApplicationDocumentProcessingFragmentToApplicationDocumentSuccessFragment(
      mainText: Int = R.string.application_document_success_text,
      title: Int = R.string.application_document_success_header): NavDirections =
        ActionApplicationDocumentProcessingFragmentToApplicationDocumentSuccessFragment(mainText,
        title)

    fun actionApplicationDocumentProcessingFragmentToApplicationDocumentLimitFragment(
      mainText: Int = R.string.application_verified_address_out_of_retries_message): NavDirections
        = ActionApplicationDocumentProcessingFragmentToApplicationDocumentLimitFragment(mainText)
  }
}
