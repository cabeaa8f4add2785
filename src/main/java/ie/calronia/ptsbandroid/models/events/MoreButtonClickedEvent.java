package ie.calronia.ptsbandroid.models.events;

/** The More button of an account's screen was tapped. */
public class MoreButtonClickedEvent {
}
