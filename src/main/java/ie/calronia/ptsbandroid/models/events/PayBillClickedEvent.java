package ie.calronia.ptsbandroid.models.events;

/** Pay a bill was chosen for the account on screen. */
public class PayBillClickedEvent {
}
