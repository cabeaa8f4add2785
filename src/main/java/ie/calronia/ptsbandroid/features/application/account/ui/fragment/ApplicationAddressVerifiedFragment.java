/*
 * Shows the address verified layout and has no other behaviour. It inflates the view binding in
 * onCreateView and drops it in onDestroyView; getBinding throws if it is used outside that window.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ie.calronia.ptsbandroid.databinding.ApplicationAddressVerifiedBinding;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ApplicationAddressVerifiedFragment  extends ApplicationBaseFragment {
    @Nullable
    private ApplicationAddressVerifiedBinding _binding;

    private final ApplicationAddressVerifiedBinding getBinding() {
        ApplicationAddressVerifiedBinding applicationAddressVerifiedBinding = _binding;
        Intrinsics.checkNotNull(applicationAddressVerifiedBinding);
        return applicationAddressVerifiedBinding;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater,  @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = ApplicationAddressVerifiedBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets the old views be collected while the fragment instance stays
        // alive.
        _binding = null;
    }
}
