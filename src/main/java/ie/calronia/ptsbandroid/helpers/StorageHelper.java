package ie.calronia.ptsbandroid.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import ie.calronia.ptsbandroid.PtsbApplication;

/** The app's small key-value store on the device (a private preferences file). */
public final class StorageHelper {

    static final String FILE = "storage-helper";

    private static StorageHelper instance;

    private final SharedPreferences preferences;

    private StorageHelper(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper(PtsbApplication.getInstance());
        }
        return instance;
    }

    /** The value stored under key, or null when there is none. */
    public String read(String key) {
        return preferences.getString(key, null);
    }
}
