/*
 * Dialog that cannot be cancelled, has a transparent window background, and whose confirm button
 * notifies the AdditionalDetailsViewModel and then closes the dialog. The view model comes from
 * the host activity's ViewModelStore with the activity's default factory, so the dialog shares one
 * instance with everything else using that store.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;

import ie.calronia.ptsbandroid.account.viewmodel.AdditionalDetailsViewModel;
import ie.calronia.ptsbandroid.databinding.FragmentDialogStudentAccountBinding;
import ie.calronia.ptsbandroid.ui.fragments.BaseDialogFragment;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class StudentAccountDialog extends BaseDialogFragment {

    /**
     * Lazy view model, resolved on the first getViewModel call, which must happen while the
     * fragment is attached.
     */
    private final Lazy viewModel;

    public StudentAccountDialog() {
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AdditionalDetailsViewModel.class), new ActivityViewModelStoreProvider(this), new DefaultViewModelFactoryProvider(this));
    }

    /**
     * Returns the host activity's ViewModelStore when invoked; requireActivity throws if the
     * fragment is detached.
     */
    public static final class ActivityViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Fragment fragment;

        @Override
        public final ViewModelStore invoke() {
            ComponentActivity activity = fragment.requireActivity();
            ViewModelStore viewModelStore = activity.getViewModelStore();
            return viewModelStore;
        }

        public ActivityViewModelStoreProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog; in this class it closes
        // through the confirm button.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentDialogStudentAccountBinding binding = FragmentDialogStudentAccountBinding.inflate(inflater, container, false);
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The view model is notified before dismissal, while the fragment is still
                // attached and the lazy can still resolve it.
                StudentAccountDialog.this.getViewModel().onStudentAccountDialogConfirmed();
                // Dismisses even if the host's state was already saved, where a plain dismiss
                // would throw.
                StudentAccountDialog.this.dismissAllowingStateLoss();
            }
        });
        View root = binding.getRoot();
        return root;
    }

    public final AdditionalDetailsViewModel getViewModel() {
        return (AdditionalDetailsViewModel) viewModel.getValue();
    }
}
