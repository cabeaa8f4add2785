package ie.calronia.ptsbandroid.models.events;

/** Asks the welcome bottom menu to close. */
public class BottomMenuDismissEvent {
}
