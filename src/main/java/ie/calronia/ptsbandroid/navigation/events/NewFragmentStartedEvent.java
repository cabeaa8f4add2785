package ie.calronia.ptsbandroid.navigation.events;

/** Posted on the bus when a bottom sheet starts, naming its class. */
public class NewFragmentStartedEvent {
    private final String className;

    public NewFragmentStartedEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
