/*
 * Sends a mobile top-up through PaymentsService.topUp and reports success on the shared bus as a
 * StringOnlyResponseEvent. Bills, payees and standing orders use that event type too, so the
 * request code is what identifies this answer.
 */
package network.api.client.services;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.api.models.requests.DoMobileTopUpRequest;
import ie.calronia.api.models.responses.StringOnlyResponse;
import ie.calronia.api.service.ApiCallback;

/** Mobile phone top-ups. */
public final class MobileTopUpApi {

    private MobileTopUpApi() {
    }

    /** Tops the phone up; the answer (the top-up's reference) is a StringOnlyResponseEvent with requestCode. */
    public static void topUp(String analyticsPage, String analyticsPreviousPage, DoMobileTopUpRequest request, int requestCode) {
        // This method posts nothing itself; the event comes from the callback once the top-up
        // succeeds.
        PaymentsService.get().topUp(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<StringOnlyResponse>(requestCode) {
                    @Override
                    protected void onSuccess(StringOnlyResponse body) {
                        EventBusHolder.getBus().post(new StringOnlyResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
