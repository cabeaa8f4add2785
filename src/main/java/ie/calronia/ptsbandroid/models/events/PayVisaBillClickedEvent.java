package ie.calronia.ptsbandroid.models.events;

/** Pay the Visa bill was tapped on a credit card's screen. */
public class PayVisaBillClickedEvent {
}
