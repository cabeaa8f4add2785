package ie.calronia.api.models.events;

import java.util.List;

import ie.calronia.api.models.TravelNote;

/** The user's travel notes, as listed or just added to, with the request code of the call. */
public class TravelNoteListEvent {
    private final int requestCode;
    private final List<TravelNote> travelNotes;

    public TravelNoteListEvent(int requestCode, List<TravelNote> travelNotes) {
        this.requestCode = requestCode;
        this.travelNotes = travelNotes;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public List<TravelNote> getTravelNotes() {
        return travelNotes;
    }
}
