package network.api.client.services;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.SendEmergencyCashResponseEvent;
import ie.calronia.api.models.requests.SendEmergencyCashRequest;
import ie.calronia.api.models.responses.SendEmergencyCashResponse;
import ie.calronia.api.service.ApiCallback;

/** Emergency cash, collected at an ATM by the person it is sent to. */
public final class EmergencyCashApi {

    private EmergencyCashApi() {
    }

    /** Sends the cash; the answer is a SendEmergencyCashResponseEvent with requestCode. */
    public static void sendCash(String analyticsPage, String analyticsPreviousPage, SendEmergencyCashRequest request, int requestCode) {
        PaymentsService.get().sendCash(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<SendEmergencyCashResponse>(requestCode) {
                    @Override
                    protected void onSuccess(SendEmergencyCashResponse body) {
                        EventBusHolder.getBus().post(new SendEmergencyCashResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
