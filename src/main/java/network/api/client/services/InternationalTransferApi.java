package network.api.client.services;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.PerformInternationalTransferResponseEvent;
import ie.calronia.api.models.requests.PerformInternationalTransferRequest;
import ie.calronia.api.models.responses.PerformInternationalTransferResponse;
import ie.calronia.api.service.ApiCallback;

/** Payments to international payees. */
public final class InternationalTransferApi {

    private InternationalTransferApi() {
    }

    /** Makes the payment; the answer is a PerformInternationalTransferResponseEvent with requestCode. */
    public static void transfer(String analyticsPage, String analyticsPreviousPage, PerformInternationalTransferRequest request,
                                int requestCode) {
        PaymentsService.get().internationalTransfer(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<PerformInternationalTransferResponse>(requestCode) {
                    @Override
                    protected void onSuccess(PerformInternationalTransferResponse body) {
                        EventBusHolder.getBus().post(new PerformInternationalTransferResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
