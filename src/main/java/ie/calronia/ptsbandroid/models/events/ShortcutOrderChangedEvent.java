package ie.calronia.ptsbandroid.models.events;

import ie.calronia.ptsbandroid.adapters.GridAdapter;

import java.util.ArrayList;
import java.util.List;

/** The grid's shortcuts in their new order after a drag. */
public class ShortcutOrderChangedEvent {
    private final List<GridAdapter.ShortcutItem> items;

    public ShortcutOrderChangedEvent(List<GridAdapter.ShortcutItem> items) {
        this.items = new ArrayList<>(items);
    }

    public List<GridAdapter.ShortcutItem> getItems() {
        return items;
    }
}
