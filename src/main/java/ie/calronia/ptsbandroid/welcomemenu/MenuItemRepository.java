package ie.calronia.ptsbandroid.welcomemenu;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every welcome menu shortcut, in repository order, built from the label and icon arrays. The
 * default order lists the shortcuts shown on a fresh install; its last entry is the manage item.
 */
public final class MenuItemRepository {

    private static final Map<String, HiddenMenuItem> items = new LinkedHashMap<>();
    private static List<String> defaultOrder;

    private MenuItemRepository() {
    }

    /** Reads the labels and icons again, for example after a language or theme change. */
    public static synchronized void reload() {
        Resources resources = PtsbApplication.getInstance().getResources();
        String[] labels = resources.getStringArray(R.array.welcome_menu_labels);
        TypedArray icons = resources.obtainTypedArray(R.array.welcome_menu_icons);
        items.clear();
        for (int i = 0; i < labels.length; i++) {
            items.put(labels[i], new HiddenMenuItem(labels[i], labels[i], icons.getDrawable(i)));
        }
        icons.recycle();
        defaultOrder = Collections.unmodifiableList(Arrays.asList(resources.getStringArray(R.array.welcome_default_order_menu_labels)));
    }

    private static void ensureLoaded() {
        if (defaultOrder == null) {
            reload();
        }
    }

    public static synchronized List<String> getDefaultOrder() {
        ensureLoaded();
        return defaultOrder;
    }

    /** The item stored under this name, or null for a name the repository does not know. */
    public static synchronized HiddenMenuItem getItem(String name) {
        ensureLoaded();
        return items.get(name);
    }

    /** The item whose name or title is the given key, or null. */
    public static synchronized HiddenMenuItem findItem(String key) {
        ensureLoaded();
        for (HiddenMenuItem item : items.values()) {
            if (item.getName().equals(key) || item.getTitle().equals(key)) {
                return item;
            }
        }
        return null;
    }

    public static synchronized List<String> getAllItemNames() {
        ensureLoaded();
        return new ArrayList<>(items.keySet());
    }

    private static final Map<String, Integer> viewIds = new java.util.HashMap<>();

    /** A view id of its own for each shortcut title, the same for the whole process. */
    public static synchronized int getViewId(String title) {
        Integer id = viewIds.get(title);
        if (id == null) {
            id = android.view.View.generateViewId();
            viewIds.put(title, id);
        }
        return id;
    }

    /** The repository position of a name, or -1 when it is unknown. */
    public static synchronized int getPosition(String name) {
        ensureLoaded();
        return new ArrayList<>(items.keySet()).indexOf(name);
    }
}
