/*
 * Shows a document success screen whose title and main message are string resource ids taken from
 * the navigation arguments. onCreateView inflates the binding, installs a back handler that
 * swallows the back action and fills the two text views from the arguments. The arguments are read
 * lazily through a provider that throws if the fragment has no Bundle. The binding exists only
 * between onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.navigation.NavArgsLazy;

import ie.calronia.ptsbandroid.databinding.ApplicationDocumentSuccessBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ApplicationDocumentSuccessFragment extends ApplicationBaseFragment {
    /**
     * This is non-null only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView.
     */
    private ApplicationDocumentSuccessBinding _binding;
    /**
     * The arguments are resolved from the fragment's Bundle on first access in getArgs, so the
     * fragment must have arguments attached by the time onCreateView runs.
     */
    private final NavArgsLazy<ApplicationDocumentSuccessFragmentArgs> argsDelegate = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(ApplicationDocumentSuccessFragmentArgs.class), new ApplicationDocumentSuccessFragmentArgumentsProvider(this));

    private final ApplicationDocumentSuccessBinding getBinding() {
        ApplicationDocumentSuccessBinding applicationDocumentSuccessBinding = this._binding;
        // Throws if called before the view is inflated or after it is destroyed.
        Intrinsics.checkNotNull(applicationDocumentSuccessBinding);
        return applicationDocumentSuccessBinding;
    }

    private final ApplicationDocumentSuccessFragmentArgs getArgs() {
        return (ApplicationDocumentSuccessFragmentArgs) this.argsDelegate.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationDocumentSuccessBinding.inflate(inflater, container, false);
        OnBackPressedDispatcher onBackPressedDispatcher = requireActivity().getOnBackPressedDispatcher();
        // Owned by the view's lifecycle, so it is removed when the view is destroyed. Its empty
        // handler consumes back.
        onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation is disabled on this screen.
            }
        });
        // Both values are resource ids, resolved by setText(int); when they are absent from the
        // Bundle, the header and selfie text defaults apply.
        getBinding().tvMainText.setText(getArgs().getMainText());
        getBinding().tvTitle.setText(getArgs().getTitle());
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped to release the destroyed
        // view tree.
        this._binding = null;
    }
}
