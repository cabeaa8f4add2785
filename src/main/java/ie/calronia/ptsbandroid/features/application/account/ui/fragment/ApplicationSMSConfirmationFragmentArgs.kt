/*
 * Holds the navigation argument that tells the SMS code screen which flow its code belongs to, and
 * fromBundle rebuilds it from the arguments bundle.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationSMSConfirmationFragment.Behaviour

/** Navigation arguments of the SMS code screen: which flow the code belongs to. */
data class ApplicationSMSConfirmationFragmentArgs(val behaviour: Behaviour) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ApplicationSMSConfirmationFragmentArgs {
            // Sets the class loader so the Serializable Behaviour can be read back from the
            // bundle.
            bundle.classLoader = ApplicationSMSConfirmationFragmentArgs::class.java.classLoader
            // A missing or null behaviour throws, because the argument has no default.
            val behaviour = bundle.getSerializable("behaviour") as Behaviour?
                ?: throw IllegalArgumentException("Required argument \"behaviour\" is missing and does not have an android:defaultValue")
            return ApplicationSMSConfirmationFragmentArgs(behaviour)
        }
    }
}
