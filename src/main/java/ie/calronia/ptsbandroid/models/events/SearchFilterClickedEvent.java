package ie.calronia.ptsbandroid.models.events;

/** The search and filter shortcut of an account's screen was tapped. */
public class SearchFilterClickedEvent {
}
