package ie.calronia.ptsbandroid.models.events;

/** Manage cards and PINs was chosen in an account's More menu. */
public class ManageCardsClickedEvent {
}
