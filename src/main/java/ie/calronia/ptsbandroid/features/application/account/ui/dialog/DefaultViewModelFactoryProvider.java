/*
 * Kotlin Function0 that returns the host activity's default ViewModelProvider.Factory when
 * invoked, for use as the factory producer of view model lazies.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    @Override
    public final ViewModelProvider.Factory invoke() {
        // requireActivity throws if the fragment is not attached at the moment the lazy asks for a
        // factory.
        ComponentActivity activity = fragment.requireActivity();
        ViewModelProvider.Factory factory = activity.getDefaultViewModelProviderFactory();
        return factory;
    }

    public DefaultViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
