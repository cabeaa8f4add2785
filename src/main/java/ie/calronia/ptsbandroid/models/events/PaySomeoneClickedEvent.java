package ie.calronia.ptsbandroid.models.events;

/** Pay someone was chosen for the account on screen. */
public class PaySomeoneClickedEvent {
}
