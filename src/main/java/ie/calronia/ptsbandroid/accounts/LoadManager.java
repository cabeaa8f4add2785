package ie.calronia.ptsbandroid.accounts;

/** Loading of data over the network, as the screens that show it follow it. */
public final class LoadManager {

    private LoadManager() {
    }

    /** Told how the requests in flight go: progress, retries, errors and completion. */
    public interface LoadListener {
        void onLoadCompleted();

        void onLoadError(int error);

        void onRetrying();

        void onLoadProgress(int progress);
    }
}
