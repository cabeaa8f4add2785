/*
 * A zero-argument function that the step-two fragment's NavArgsLazy calls to get the Bundle it
 * parses. It keeps the fragment and reads its arguments when invoked, not when constructed.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Supplies the fragment's arguments to the lazily created navigation args.
public final class ChangePasswordStepTwoNavArgs extends Lambda<Bundle>
        implements Function0<Bundle> {
    final Fragment $this_navArgs;

    public ChangePasswordStepTwoNavArgs(Fragment fragment) {
        // 0 is the function's arity.
        super(0);
        this.$this_navArgs = fragment;
    }

    @Override
    public final Bundle invoke() {
        Bundle arguments = this.$this_navArgs.getArguments();
        // Null arguments are rejected with an exception that names the fragment.
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this.$this_navArgs + " has null arguments");
        } else {
            return arguments;
        }
    }
}
