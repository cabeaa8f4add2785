package ie.calronia.ptsbandroid.data.cache;

import java.util.HashMap;
import java.util.Map;

/** Data loaded for the logged-in user, kept for the session; cleared when it ends. */
public final class TransactionCache {

    private static final Map<String, Object> entries = new HashMap<>();

    private TransactionCache() {
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
