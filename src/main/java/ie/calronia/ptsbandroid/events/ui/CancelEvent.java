package ie.calronia.ptsbandroid.events.ui;

/** Posted on the bus when the user taps the screen's help/cancel action. */
public class CancelEvent {
}
