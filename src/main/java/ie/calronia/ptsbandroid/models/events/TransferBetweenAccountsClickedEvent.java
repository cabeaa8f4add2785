package ie.calronia.ptsbandroid.models.events;

/** Transfer between accounts was chosen for the account on screen. */
public class TransferBetweenAccountsClickedEvent {
}
