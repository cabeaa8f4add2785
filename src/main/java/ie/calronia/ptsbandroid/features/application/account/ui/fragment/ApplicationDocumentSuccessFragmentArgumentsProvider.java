package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the document success screen's argument Bundle to its lazy arguments holder, and throws
 * IllegalStateException when the fragment has no arguments.
 */
public final class ApplicationDocumentSuccessFragmentArgumentsProvider extends Lambda<Bundle> implements Function0<Bundle> {
   /**
    * The fragment whose arguments are read each time invoke runs.
    */
   final Fragment fragment;

   @Override
   public final Bundle invoke() {
      Bundle arguments = this.fragment.getArguments();
      // A null Bundle fails fast with an exception that names the fragment instead of returning
      // null.
      if (arguments == null) {
         throw new IllegalStateException("Fragment " + this.fragment + " has null arguments");
      } else {
         return arguments;
      }
   }

   public ApplicationDocumentSuccessFragmentArgumentsProvider(Fragment fragment) {
      // Arity 0: invoke takes no parameters.
      super(0);
      this.fragment = fragment;
   }
}
