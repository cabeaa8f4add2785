package ie.calronia.ptsbandroid.models.events;

import ie.calronia.ptsbandroid.ui.dialogs.ShortcutAddMenuDialog;

import java.util.List;

/** The shortcuts chosen in the add menu, in the order they were selected. */
public class ShortcutsSelectedEvent {
    private final List<ShortcutAddMenuDialog.SelectableMenuItem> selected;

    public ShortcutsSelectedEvent(List<ShortcutAddMenuDialog.SelectableMenuItem> selected) {
        this.selected = selected;
    }

    public List<ShortcutAddMenuDialog.SelectableMenuItem> getSelected() {
        return selected;
    }
}
