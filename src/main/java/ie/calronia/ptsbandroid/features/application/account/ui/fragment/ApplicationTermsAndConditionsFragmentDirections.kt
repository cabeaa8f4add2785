/*
 * Builds the navigation requests that lead from the terms-and-conditions screen to the success,
 * result, cannot-progress and AML screens. Each result action carries an
 * ApplicationResultFragment.Result and an errorText. Its Result defaults to the outcome its
 * destination is named for: UNSUCCESSFUL, REFERRED or ERROR. The cannot-progress action carries
 * header and main text, a links flag and a button label given as a resource id. getArguments
 * copies these fields into a new Bundle, using each field's name as its key. Routes without
 * arguments use ActionOnlyNavDirections.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import java.io.Serializable

class ApplicationTermsAndConditionsFragmentDirections private constructor() {
  /**
   * Both fields have defaults, so the factory can be called with no arguments and still supply
   * result and errorText.
   */
  private data class ActionApplicationTermsAndConditionsFragmentToApplicationResultUnsuccessfulFragment(
    val result: ApplicationResultFragment.Result =
        ApplicationResultFragment.Result.UNSUCCESSFUL,
    val errorText: String = ""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationTermsAndConditionsFragment_to_applicationResultUnsuccessfulFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check is on the declared class, not on the runtime value, so the same branch runs on
        // every call; if Result implements neither interface, no "result" entry is written at all.
        if (Parcelable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java)) {
          result.putParcelable("result", this.result as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java))
            {
          result.putSerializable("result", this.result as Serializable)
        }
        // errorText is always written, including its empty default, so the key is present in every
        // Bundle this builds.
        result.putString("errorText", this.errorText)
        return result
      }
  }

  /**
   * Same packing as the unsuccessful action; only the default Result and the action id differ.
   */
  private data class ActionApplicationTermsAndConditionsFragmentToApplicationResultReferredFragment(
    val result: ApplicationResultFragment.Result = ApplicationResultFragment.Result.REFERRED,
    val errorText: String = ""
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationTermsAndConditionsFragment_to_applicationResultReferredFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java)) {
          result.putParcelable("result", this.result as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java))
            {
          result.putSerializable("result", this.result as Serializable)
        }
        result.putString("errorText", this.errorText)
        return result
      }
  }

  /**
   * Parameters are ordered errorText then result, the reverse of the other result actions, so
   * positional calls to its factory must follow this order.
   */
  private data class ActionApplicationTermsAndConditionsFragmentToApplicationResultErrorFragment(
    val errorText: String = "",
    val result: ApplicationResultFragment.Result = ApplicationResultFragment.Result.ERROR
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationTermsAndConditionsFragment_to_applicationResultErrorFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // Writing errorText before result has no effect on lookup, because Bundle entries are read
        // by key.
        result.putString("errorText", this.errorText)
        if (Parcelable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java)) {
          result.putParcelable("result", this.result as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ApplicationResultFragment.Result::class.java))
            {
          result.putSerializable("result", this.result as Serializable)
        }
        return result
      }
  }

  /**
   * The data class has no defaults; the factory supplies mainTextLinks = false and buttonText =
   * R.string.close when callers omit them.
   */
  private data class ActionApplicationTermsAndConditionsFragmentToApplicationCanNotProgressFragment(
    val mainText: String,
    val headerText: String,
    val mainTextLinks: Boolean,
    val buttonText: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_applicationTermsAndConditionsFragment_to_applicationCanNotProgressFragment

    @SuppressWarnings("CheckResult")
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("mainText", this.mainText)
        result.putString("headerText", this.headerText)
        result.putBoolean("mainTextLinks", this.mainTextLinks)
        // buttonText is a string resource id stored as an Int, so the destination must resolve it
        // to text itself.
        result.putInt("buttonText", this.buttonText)
        return result
      }
  }

  /**
   * Every factory returns the NavDirections interface, which keeps the private data classes out of
   * callers' reach.
   */
  companion object {
    fun actionApplicationTermsAndConditionsFragmentToApplicationSuccessFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationTermsAndConditionsFragment_to_applicationSuccessFragment)

    /**
     * A caller can override the default Result: passing REFERRED here still uses the unsuccessful
     * action id, but the destination receives REFERRED.
     */
    fun
        actionApplicationTermsAndConditionsFragmentToApplicationResultUnsuccessfulFragment(result:
        ApplicationResultFragment.Result = ApplicationResultFragment.Result.UNSUCCESSFUL,
        errorText: String = ""): NavDirections =
        ActionApplicationTermsAndConditionsFragmentToApplicationResultUnsuccessfulFragment(result,
        errorText)

    fun actionApplicationTermsAndConditionsFragmentToApplicationResultReferredFragment(result:
        ApplicationResultFragment.Result = ApplicationResultFragment.Result.REFERRED, errorText:
        String = ""): NavDirections =
        ActionApplicationTermsAndConditionsFragmentToApplicationResultReferredFragment(result,
        errorText)

    fun
        actionApplicationTermsAndConditionsFragmentToApplicationResultErrorFragment(errorText: String
        = "", result: ApplicationResultFragment.Result = ApplicationResultFragment.Result.ERROR):
        NavDirections =
        ActionApplicationTermsAndConditionsFragmentToApplicationResultErrorFragment(errorText, result)

    /**
     * mainText and headerText have no defaults and must always be given, while the other two
     * parameters may be left out.
     */
    fun
        actionApplicationTermsAndConditionsFragmentToApplicationCanNotProgressFragment(mainText:
        String,
        headerText: String, mainTextLinks: Boolean = false, buttonText: Int = R.string.close):
        NavDirections =
        ActionApplicationTermsAndConditionsFragmentToApplicationCanNotProgressFragment(mainText,
        headerText, mainTextLinks, buttonText)

    /**
     * The AML route carries no arguments, so only its action id is supplied.
     */
    fun
        actionApplicationTermsAndConditionsFragmentToApplicationEcCannotProgressAmlFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_applicationTermsAndConditionsFragment_to_applicationEcCannotProgressAmlFragment)
  }
}
