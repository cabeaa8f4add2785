package ie.calronia.ptsbandroid.models.events;

import ie.calronia.ptsbandroid.adapters.GridAdapter;

/** A shortcut was deleted from the grid in edit mode; the item may be null when none matched. */
public class RemoveItemEvent {
    private final GridAdapter.ShortcutItem item;

    public RemoveItemEvent(GridAdapter.ShortcutItem item) {
        this.item = item;
    }

    public GridAdapter.ShortcutItem getItem() {
        return item;
    }
}
