package ie.calronia.ptsbandroid.models.events;

/** The grid grew onto a new row; position is the index of its last item. */
public class ShortcutPageEvent {
    private final int position;

    public ShortcutPageEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
