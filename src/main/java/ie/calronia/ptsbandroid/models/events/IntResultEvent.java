package ie.calronia.ptsbandroid.models.events;

/** The result code a dialog reports back, for example the button that closed it. */
public class IntResultEvent {
    private final int result;

    public IntResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
