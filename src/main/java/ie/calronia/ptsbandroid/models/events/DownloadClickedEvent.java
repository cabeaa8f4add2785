package ie.calronia.ptsbandroid.models.events;

/** Download as CSV was chosen in an account's More menu. */
public class DownloadClickedEvent {
}
