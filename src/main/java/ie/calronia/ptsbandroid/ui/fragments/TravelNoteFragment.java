/*
 * Lists travel notes as rows inflated into a LinearLayout, and the add button opens
 * AddTravelNoteActivity. loadTravelNotes sets the static TravelNoteActivity.mRequestInProgress
 * flag before calling TravelNoteApi. A list reply, an API error or a network error that carries
 * REQUEST_CODE_LIST clears that flag again. Replies come over the event bus and are matched by
 * request code. onResume reloads only when the static mNoteAdded flag is set, and it clears that
 * flag first.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import ie.calronia.api.models.TravelNote;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.api.models.events.TravelNoteListEvent;
import ie.calronia.api.services.TravelNoteApi;
import ie.calronia.ptsbandroid.ui.activities.AddTravelNoteActivity;
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity;

/**
 * The user's travel notes from the bank, and the button that adds one (AddTravelNoteActivity).
 * The list is asked for when the screen opens and again when it comes back after a note was added
 * (TravelNoteActivity.mNoteAdded); the screen's back key waits while the list is asked for.
 */
public class TravelNoteFragment extends PtsbBaseFragment {

    private LinearLayout list;
    private TextView empty;

    public static TravelNoteFragment newInstance() {
        return new TravelNoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_travel_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.travel_note_list);
        empty = view.findViewById(R.id.travel_note_empty);
        // The add screen gets its title through the "titleExtra" extra.
        view.findViewById(R.id.travel_note_add_button).setOnClickListener(v -> startActivity(
                new Intent(mActivity, AddTravelNoteActivity.class).putExtra("titleExtra", getString(R.string.travel_note_add))));
        // The first load runs here rather than in onResume, so the first resume does not load a
        // second time unless mNoteAdded is already set.
        loadTravelNotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TravelNoteActivity.mNoteAdded) {
            // Cleared before the reload, so one added note gives one reload and later resumes
            // without a new note fetch nothing.
            TravelNoteActivity.mNoteAdded = false;
            loadTravelNotes();
        }
    }

    private void loadTravelNotes() {
        // Set before the call; each handler below that sees REQUEST_CODE_LIST clears it, so it
        // stays true only while the list is pending.
        TravelNoteActivity.mRequestInProgress = true;
        TravelNoteApi.getTravelNotes(TravelNoteApi.REQUEST_CODE_LIST);
    }

    @Subscribe
    public void onTravelNoteListEvent(TravelNoteListEvent event) {
        if (event.getRequestCode() != TravelNoteApi.REQUEST_CODE_LIST) {
            return;
        }
        TravelNoteActivity.mRequestInProgress = false;
        showTravelNotes(event.getTravelNotes());
    }

    private void showTravelNotes(List<TravelNote> travelNotes) {
        // Rows are rebuilt from scratch on each reply, so a reload never shows a note twice.
        list.removeAllViews();
        empty.setVisibility(travelNotes.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (TravelNote note : travelNotes) {
            // Inflated against list without attaching, so the row gets LinearLayout layout params;
            // addView attaches it afterwards.
            View row = inflater.inflate(R.layout.travel_note_item, list, false);
            ((TextView) row.findViewById(R.id.travel_note_item_card)).setText(getString(R.string.travel_note_card, note.getCardLast4Digits()));
            ((TextView) row.findViewById(R.id.travel_note_item_countries)).setText(note.getCountries());
            ((TextView) row.findViewById(R.id.travel_note_item_dates)).setText(
                    getString(R.string.travel_note_dates, note.getStartDate(), note.getEndDate()));
            list.addView(row);
        }
    }

    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        // Errors with other request codes are not passed on to the base handler from this screen,
        // and they leave the wait flag alone.
        if (event.getRequestCode() == TravelNoteApi.REQUEST_CODE_LIST) {
            TravelNoteActivity.mRequestInProgress = false;
            super.handleApiErrorResponse(event);
        }
    }

    @Subscribe
    public void onNetworkError(NetworkErrorResponseReceivedEvent event) {
        // Only the wait flag is cleared; the list keeps whatever it showed last.
        if (event.getRequestCode() == TravelNoteApi.REQUEST_CODE_LIST) {
            TravelNoteActivity.mRequestInProgress = false;
        }
    }
}
