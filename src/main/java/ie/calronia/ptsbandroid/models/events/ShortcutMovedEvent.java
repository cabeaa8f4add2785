package ie.calronia.ptsbandroid.models.events;

/** A dragged shortcut moved across rows: the scroll view follows by delta pixels. */
public class ShortcutMovedEvent {
    private final boolean down;
    private final int heightDiff;

    public ShortcutMovedEvent(boolean down, int heightDiff) {
        this.down = down;
        this.heightDiff = heightDiff;
    }

    /** Positive when the shortcut moved down, negative when it moved up. */
    public int getDelta() {
        return down ? heightDiff : -heightDiff;
    }
}
