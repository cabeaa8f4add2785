package ie.calronia.ptsbandroid.features.balance;

import java.util.HashMap;
import java.util.Map;

/** Data loaded for the logged-in user, kept for the session; cleared when it ends. */
public final class BalanceCache {

    private static final Map<String, Object> entries = new HashMap<>();

    private BalanceCache() {
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
