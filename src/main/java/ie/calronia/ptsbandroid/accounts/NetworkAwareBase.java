package ie.calronia.ptsbandroid.accounts;

import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;

import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.ptsbandroid.accounts.LoadManager.LoadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps track of in-flight network calls and notifies registered listeners of progress, errors
 * and completion.
 */
public abstract class NetworkAwareBase {
    /**
     * Held weakly, so registering does not keep a listener alive. Cleared entries are skipped but
     * stay in the list until resetAll.
     */
    private static ArrayList<WeakReference<LoadListener>> listeners = new ArrayList<>();
    /**
     * Static, so the count is shared by every subclass instance.
     */
    private static int pendingRequests;
    protected static NetworkAwareBase instance;
    private boolean registered;

    public static NetworkAwareBase getInstance() {
        return instance;
    }

    protected NetworkAwareBase() {

    }

    private void notifyListenersCompleted() {
        for (WeakReference<LoadListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onLoadCompleted();
            }
        }
    }

    /**
     * Unregisters the current instance, zeroes the count and drops every listener, all under the
     * class lock.
     */
    public static void resetAll() {
        synchronized (NetworkAwareBase.class) {
            if (instance != null) {
                instance.unregisterEvents();
            }
            pendingRequests = 0;
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    /** 
     * Add a listener to be notified of data loading
    */
    public void addListener(LoadListener listener) {
        synchronized (NetworkAwareBase.class) {
            listeners.add(new WeakReference<>(listener));
        }
    }
    
    /**
     * Registers this instance on the event bus.
     */
    protected void registerEvents() {
        // The flag stops the same object being registered on the bus twice.
        if (!registered) {
            EventBusHolder.getBus().register(this);
            registered = true;
        }
    }

    /** 
     * Decrements the pending requests counter until it reaches 0, which means all requests are
     * finished
     */
    protected void endRequest() {
        // The count can go below zero. Completion fires on every call that leaves it at zero or
        // less: two begins and three ends notify twice.
        --pendingRequests;
        if (pendingRequests <= 0) {
            notifyListenersCompleted();
        }
    }

    public void resetCounter() {
        pendingRequests = 0;
    }

    /**
     * Start a network call request, increasing the tracked in-flight count.
     */
    protected void beginRequest(final int requestQuantity) {
        pendingRequests += requestQuantity;
    }

    /**
     * Unregisters the current instance from the event bus.
     */
    protected void unregisterEvents() {
        if (registered) {
            EventBusHolder.getBus().unregister(getInstance());
            registered = false;
        }
    }

    /** Generic network fail when request not bound to specific object. */
    @Subscribe
    public void onNetworkErrorResponseReceivedEvent(final NetworkErrorResponseReceivedEvent event) {
        synchronized (NetworkAwareBase.class) {
            for (WeakReference<LoadListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    // Errors not tied to one request always reach listeners as code 3000.
                    listener.get().onLoadError(3000);
                }
            }
        }
    }

    /** 
     * Notify error from a particular repository.
     *
     * @param error - Numeric code to be parsed by the listener.
     */
    protected void notifyError(final int error) {
        synchronized (NetworkAwareBase.class) {
            for (WeakReference<LoadListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onLoadError(error);
                }
            }
        }
    }

    /**
     * Notify of progress in the retrying of a particular loading network operation.
    */
    protected void notifyRetrying() {
        // Retry notices go out only while at least one request is counted.
        if (pendingRequests > 0) {
            for (WeakReference<LoadListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onRetrying();
                }
            }
        }
    }

    /**
     * Notify of progress in the loading of a particular repository.
     *
     * @param progress - Progress value passed on to the listeners.
    */
    protected void notifyProgress(int progress) {
        for (WeakReference<LoadListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onLoadProgress(progress);
            }
        }
    }
}
