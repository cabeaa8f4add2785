package ie.calronia.ptsbandroid.models.events;

/** The BIC and IBAN shortcut of an account's screen was tapped. */
public class ViewBicIbanEvent {
}
