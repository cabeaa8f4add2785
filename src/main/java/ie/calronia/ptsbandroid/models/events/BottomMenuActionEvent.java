package ie.calronia.ptsbandroid.models.events;

/** An action chosen in the manage-shortcuts menu: 0 edit, 1 add, 2 reset. */
public class BottomMenuActionEvent {
    public static final int ACTION_EDIT = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_RESET = 2;

    private final int action;

    public BottomMenuActionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
