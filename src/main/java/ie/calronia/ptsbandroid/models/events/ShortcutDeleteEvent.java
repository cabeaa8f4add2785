package ie.calronia.ptsbandroid.models.events;

/** A shortcut's delete button was tapped; the key is its title. */
public class ShortcutDeleteEvent {
    private final String key;

    public ShortcutDeleteEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
