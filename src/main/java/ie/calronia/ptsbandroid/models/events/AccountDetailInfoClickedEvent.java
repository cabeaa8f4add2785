package ie.calronia.ptsbandroid.models.events;

/** The account info shortcut of an account's screen was tapped. */
public class AccountDetailInfoClickedEvent {
}
