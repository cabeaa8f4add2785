/*
 * Base bottom sheet that keeps a fragment on the shared Otto event bus while it is on screen, and
 * shares a lookups view model with its activity. On a resume with no listener, it builds an
 * anonymous subscriber, registers both itself and that subscriber, and announces its class name. A
 * later announcement from a different class unregisters it, and so does onDestroy. The subscriber
 * passes API and network error events to the host activity, which must be a PtsbBaseActivity. The
 * lookups view model lives in the activity's ViewModelStore and is built by a factory that creates
 * a document lookup repository.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.otto.Subscribe;

import icepick.Icepick;

import app.events.bus.EventBusHolder;

import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.documents.lookup.DocumentLookupRepository;
import ie.calronia.ptsbandroid.navigation.events.NewFragmentStartedEvent;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.fragments.BaseDialogFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public class BaseEventBusBottomSheet extends BottomSheetDialogFragment {

    /**
     * Runtime class name, set when onResume builds a listener; compared against the name in each
     * NewFragmentStartedEvent to decide whether to stay registered.
     */
    private String mClassName;
    /**
     * Anonymous Otto subscriber; non-null from the onResume that builds it until
     * unRegisterWithEventBus clears it.
     */
    private Object mBusEventListener;
    /**
     * Kotlin Lazy for the activity-scoped lookups view model; nothing is created until
     * getLookupsViewModel reads it.
     */
    private final Lazy lookupsViewModelDelegate;

    /**
     * The cast throws ClassCastException if the host is not a PtsbBaseActivity, and yields null
     * while detached.
     */
    protected final PtsbBaseActivity getPtsbActivity() {
        FragmentActivity ptsbActivity = this.getActivity();

        return (PtsbBaseActivity) ptsbActivity;
    }

    /**
     * Forwards the event to the activity once; the flag is set afterwards so other subscribers
     * given the same event object skip it.
     */
    protected final void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        if (!event.isAlreadyHandled()) {
            PtsbBaseActivity activity = getPtsbActivity();
            activity.handleApiErrorResponse(event.getResponseStatus(), event.getErrorResponse());
            event.setAlreadyHandled(true);
        }
    }

    /**
     * Same once-only forwarding as for API errors, using the event's throwable.
     */
    protected final void handleNetworkErrorResponse(NetworkErrorResponseReceivedEvent event) {
        if (!event.isAlreadyHandled()) {
            PtsbBaseActivity activity = getPtsbActivity();
            activity.handleNetworkErrorResponse(event.getThrowable());
            event.setAlreadyHandled(true);
        }
    }

    /**
     * Hook run at the end of a real unregistration; empty here.
     */
    public final void onUnRegisteredWithEventBus() {
    }

    public BaseEventBusBottomSheet() {
        final Function0<ViewModelProvider.Factory> factoryProducer = new LookupsFactoryProvider();

        // The store producer points at the activity, so fragments of one activity that ask for
        // AccountApplicationLookupsViewModel get one shared instance; the factory runs only when
        // that store has none yet.
        this.lookupsViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AccountApplicationLookupsViewModel.class), new BaseEventBusBottomSheet.ViewModelStoreProvider(this), factoryProducer);
    }

    /**
     * Returns the host activity's ViewModelStore; requireActivity throws IllegalStateException if
     * the fragment is detached when the lazy value is first read.
     */
    public static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Fragment fragment;

        @Override
        public final ViewModelStore invoke() {
            ComponentActivity requireActivity = fragment.requireActivity();
            ViewModelStore viewModelStore = requireActivity.getViewModelStore();
            return viewModelStore;
        }

        public ViewModelStoreProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }
    }


    private PtsbBaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException for a context that is not a PtsbBaseActivity.
        if ((mActivity = (PtsbBaseActivity) context) == null) {
            throw new ClassCastException("Activity must extend " + PtsbBaseActivity.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Takes the sheet off the bus so events stop reaching a destroyed fragment; does nothing
        // if a newer fragment's announcement already unregistered it.
        unRegisterWithEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A listener is built only when none exists, so resuming an already registered sheet does
        // not register twice.
        if (mBusEventListener == null) {
            mBusEventListener = new Object() {

                @Subscribe
                public final void onApiErrorResponseReceived(ApiErrorResponseReceivedEvent event) {
                    FragmentActivity ptsbActivity = getPtsbActivity();
                    FragmentManager supportFragmentManager = ptsbActivity.getSupportFragmentManager();
                    List<Fragment> listFragments = supportFragmentManager.getFragments();
                    Iterator<Fragment> it = listFragments.iterator();
                    while (it.hasNext()) {
                        Fragment previous = it.next();
                        // If the activity holds an embedded BaseDialogFragment (one not shown as a
                        // dialog), this sheet ignores the event.
                        if ((previous instanceof BaseDialogFragment) && !((BaseDialogFragment) previous).getShowsDialog()) {
                            return;
                        }
                    }
                    PtsbBaseActivity ptsbActivity2 = getPtsbActivity();
                    // The error is handled only when isActuallyActive is false and
                    // handleApiErrorResponseEvent returns true.
                    if (!ptsbActivity2.isActuallyActive()) {
                        PtsbBaseActivity ptsbActivity3 = getPtsbActivity();
                        if (ptsbActivity3.handleApiErrorResponseEvent(event)) {
                            handleApiErrorResponse(event);
                        }
                    }
                }


                @Subscribe
                public final void onNetworkErrorResponseReceived(NetworkErrorResponseReceivedEvent event) {
                    FragmentActivity ptsbActivity = getPtsbActivity();
                    FragmentManager supportFragmentManager = ptsbActivity.getSupportFragmentManager();
                    List<Fragment> listFragments = supportFragmentManager.getFragments();
                    Iterator<Fragment> it = listFragments.iterator();
                    // Same fragment scan as the API handler: only once the list is used up with no
                    // embedded BaseDialogFragment, and the activity is not actually active, is the
                    // network error handled.
                    while (true) {
                        if (!it.hasNext()) {
                            PtsbBaseActivity ptsbActivity2 = getPtsbActivity();
                            if (!ptsbActivity2.isActuallyActive()) {
                                handleNetworkErrorResponse(event);
                                return;
                            }
                            return;
                        }
                        Fragment previous = it.next();
                        if ((previous instanceof BaseDialogFragment) && !((BaseDialogFragment) previous).getShowsDialog()) {
                            return;
                        }
                    }
                }

                @Subscribe
                public final void onNewFragmentStartedEvent(NewFragmentStartedEvent event) {
                    Logger.log(this, "listeners::onNewFragmentStartedEvent received, this class: " + mClassName + ", calling class: " + event.getClassName());
                    // The listener is registered before the announcement is posted, so it also
                    // receives this sheet's own event; the equal name keeps it registered, while a
                    // different name, such as another sheet resuming, drops this one from the bus.
                    if (!Objects.equals(event.getClassName(), mClassName)) {
                        unRegisterWithEventBus();
                    }
                }
            };
            registerWithEventBus();
            // Set before the post below so that the listener's own event compares equal.
            mClassName = getClass().getName();
            Logger.log(this, "listeners:: onNewFragmentStartedEvent created, this class: " + mClassName);
            EventBusHolder.getBus().post(new NewFragmentStartedEvent(mClassName));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Icepick writes annotated fields into the bundle; onViewCreated reads them back.
        Icepick.saveInstanceState(this, outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
        // ButterKnife binds annotated view fields to the created view.
        ButterKnife.bind(this, view);
    }

    protected final void registerWithEventBus() {
        if (mBusEventListener != null) {
            Logger.log(this, "listeners:: " + mClassName + ", registered event bus");
            // Registers both the fragment itself, for any @Subscribe methods it declares, and the
            // anonymous listener.
            EventBusHolder.getBus().register(this);
            EventBusHolder.getBus().register(mBusEventListener);
        }
    }

    protected final void unRegisterWithEventBus() {
        if (mBusEventListener != null) {
            Logger.log(this, "listeners:: " + mClassName + ", UNregistered event bus");
            EventBusHolder.getBus().unregister(this);
            EventBusHolder.getBus().unregister(mBusEventListener);
            // Clearing the field makes repeat calls do nothing and lets the next onResume rebuild,
            // re-register and re-announce.
            mBusEventListener = null;
            onUnRegisteredWithEventBus();
        }
    }

    protected final AccountApplicationLookupsViewModel getLookupsViewModel() {
        // The first call creates or fetches the activity-scoped instance, so it must run while the
        // fragment is attached.
        return (AccountApplicationLookupsViewModel) lookupsViewModelDelegate.getValue();
    }

    private final class LookupsFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        LookupsFactoryProvider() {
            super(0);
        }

        @Override
        public final ViewModelProvider.Factory invoke() {
            return new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    // A new repository is built from the host activity each time the factory runs.
                    PtsbBaseActivity ptsbActivity = getPtsbActivity();
                    DocumentLookupRepository repository = new DocumentLookupRepository(ptsbActivity);

                    return (T) new AccountApplicationLookupsViewModel(repository);
                }
            };
        }
    }

}
