package ie.calronia.ptsbandroid.events.ui;

/** Posted on the bus when the user shows they are still there (e.g. "stay logged in"). */
public class UserInteractionEvent {
}
