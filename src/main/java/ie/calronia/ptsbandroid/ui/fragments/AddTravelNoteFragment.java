/*
 * Builds the add-travel-note form, fills its card spinner from a card repository through a
 * LiveData observer, and sends the note through TravelNoteApi. The request code it uses filters
 * the replies that arrive on the @Subscribe handlers. The request-in-progress flag lives in a
 * static field of AddTravelNoteActivity. It is set true on submit, and false on success, on an API
 * error or on a network error for that code. Success also sets a static flag on TravelNoteActivity
 * before finishing the host activity.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.api.models.Card;
import ie.calronia.api.models.TravelNote;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.api.models.events.TravelNoteListEvent;
import ie.calronia.api.services.TravelNoteApi;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.data.resource.ResultLiveData;
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository;
import ie.calronia.ptsbandroid.ui.activities.AddTravelNoteActivity;
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity;

/**
 * Adds a travel note: one of the user's cards (from the bank), the countries and the first and
 * last day abroad. While the bank takes it the screen's back key waits; once taken, the travel
 * notes screen is told to list the notes again and this screen closes.
 */
public class AddTravelNoteFragment extends PtsbBaseFragment {

    /**
     * Holds the card fetch result. It is observed with the view's lifecycle owner, so updates
     * after the view is destroyed are not delivered to showCards.
     */
    private final ResultLiveData<List<Card>> cards = new ResultLiveData<>();
    /**
     * Cards in the same order as the spinner's labels, so a spinner position indexes straight into
     * this list when submitting.
     */
    private final List<Card> cardChoices = new ArrayList<>();
    private Spinner cardSpinner;
    private EditText countries;
    private EditText startDate;
    private EditText endDate;
    private TextView error;
    private View submit;

    public static AddTravelNoteFragment newInstance() {
        return new AddTravelNoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_travel_note, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardSpinner = view.findViewById(R.id.travel_note_card);
        countries = view.findViewById(R.id.travel_note_countries);
        startDate = view.findViewById(R.id.travel_note_start_date);
        endDate = view.findViewById(R.id.travel_note_end_date);
        error = view.findViewById(R.id.travel_note_error);
        submit = view.findViewById(R.id.travel_note_submit);
        submit.setOnClickListener(v -> submit());
        // The observer is registered before the fetch starts, so a result posted at any time while
        // the view lives reaches showCards.
        cards.observe(getViewLifecycleOwner(), this::showCards);
        String page = AnalyticsTracker.getInstance().getApiRequestHeader();
        new CardPinRepository().getCards(page, page, cards);
    }

    private void showCards(Resource<List<Card>> resource) {
        // Loading, error and null-data results leave the spinner untouched, so any cards already
        // shown stay selectable.
        if (resource == null || resource.getStatus() != Resource.Status.SUCCESS || resource.getData() == null) {
            return;
        }
        // The list is replaced rather than appended to, so a repeated SUCCESS result does not
        // duplicate cards.
        cardChoices.clear();
        cardChoices.addAll(resource.getData());
        List<String> labels = new ArrayList<>();
        for (Card card : cardChoices) {
            // Each label combines the account description and the card's last four digits through
            // the travel_note_card_choice format string.
            labels.add(getString(R.string.travel_note_card_choice, card.getAccountDescription(), card.getCardLast4Digits()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardSpinner.setAdapter(adapter);
    }

    private void submit() {
        // getSelectedItemPosition returns -1 when nothing is selected, for example before any
        // cards have loaded; the range check below rejects that.
        int position = cardSpinner.getSelectedItemPosition();
        String[] fields = {countries.getText().toString().trim(), startDate.getText().toString().trim(),
                endDate.getText().toString().trim()};
        // All three text fields are required after trimming. A position outside cardChoices also
        // fails, for example -1 with no cards, or 3 with three cards, so cardChoices.get below
        // cannot throw.
        if (position < 0 || position >= cardChoices.size() || fields[0].isEmpty() || fields[1].isEmpty() || fields[2].isEmpty()) {
            error.setText(R.string.travel_note_fields_error);
            error.setVisibility(View.VISIBLE);
            return;
        }
        error.setVisibility(View.GONE);
        // Marked in progress before the call, so the submit button is disabled and a second tap
        // cannot send another note.
        setRequestInProgress(true);
        // Only the chosen card's token is sent, with the trimmed countries and date strings as
        // typed; no date format is checked here.
        TravelNoteApi.addTravelNote(new TravelNote(cardChoices.get(position).getToken(), fields[0], fields[1], fields[2]),
                TravelNoteApi.REQUEST_CODE_ADD);
    }

    private void setRequestInProgress(boolean inProgress) {
        // Static, so the flag outlives this fragment and is seen by any code reading
        // AddTravelNoteActivity.mRequestInProgress.
        AddTravelNoteActivity.mRequestInProgress = inProgress;
        submit.setEnabled(!inProgress);
    }

    @Subscribe
    public void onTravelNoteListEvent(TravelNoteListEvent event) {
        // Replies for other request codes come through the same bus and are ignored.
        if (event.getRequestCode() != TravelNoteApi.REQUEST_CODE_ADD) {
            return;
        }
        setRequestInProgress(false);
        // Set before finish, so the flag is already true when this activity goes away.
        TravelNoteActivity.mNoteAdded = true;
        mActivity.finish();
    }

    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        // Only the add request re-enables submit; errors for other codes still reach the base
        // handler.
        if (event.getRequestCode() == TravelNoteApi.REQUEST_CODE_ADD) {
            setRequestInProgress(false);
        }
        super.handleApiErrorResponse(event);
    }

    @Subscribe
    public void onNetworkError(NetworkErrorResponseReceivedEvent event) {
        // A network failure on the add request only clears the in-progress state, which lets the
        // user submit again.
        if (event.getRequestCode() == TravelNoteApi.REQUEST_CODE_ADD) {
            setRequestInProgress(false);
        }
    }
}
