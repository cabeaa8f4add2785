/*
 * Both public methods enqueue a Delivery, since listing and adding both answer the user's full
 * list of notes. After an add, listeners receive the updated list and can tell it from a plain
 * listing only by the request code.
 */
package ie.calronia.api.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.TravelNote;
import ie.calronia.api.models.events.TravelNoteListEvent;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The logged-in user's travel notes. Both calls answer with the user's notes, on the bus on the
 * main thread, as a TravelNoteListEvent; a refusal is an ApiErrorResponseReceivedEvent, both with
 * the request code.
 */
public final class TravelNoteApi {

    /**
     * Codes meant for callers to pass; neither method enforces them, so whatever requestCode is
     * given is echoed back unchanged.
     */
    public static final int REQUEST_CODE_LIST = 2701;
    public static final int REQUEST_CODE_ADD = 2702;

    interface Service {
        @GET("travelnotes")
        Call<ApiResult<List<TravelNote>>> getTravelNotes();

        @POST("travelnotes")
        Call<ApiResult<List<TravelNote>>> addTravelNote(@Body TravelNote travelNote);
    }

    private TravelNoteApi() {
    }

    public static void getTravelNotes(int requestCode) {
        APIService.getInstance().create(Service.class).getTravelNotes().enqueue(new Delivery(requestCode));
    }

    public static void addTravelNote(TravelNote travelNote, int requestCode) {
        APIService.getInstance().create(Service.class).addTravelNote(travelNote).enqueue(new Delivery(requestCode));
    }

    /**
     * Named rather than anonymous so both calls reuse the same class; each call still gets its own
     * instance holding its own request code.
     */
    private static final class Delivery extends ApiCallback<List<TravelNote>> {
        Delivery(int requestCode) {
            super(requestCode);
        }

        @Override
        protected void onSuccess(List<TravelNote> body) {
            EventBusHolder.getBus().post(new TravelNoteListEvent(getRequestCode(), body));
        }
    }
}
