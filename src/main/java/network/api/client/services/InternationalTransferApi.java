/*
 * Covers international payments and the list of international payees. Each call tags its request
 * with the analytics page pair and enqueues it on PaymentsService; on success it posts its own
 * event type on the shared bus, carrying the caller's request code. A screen that wants both
 * answers subscribes to both event types; each event carries only the code it was given.
 */
package network.api.client.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.events.InternationalTransferAccountListEvent;
import ie.calronia.api.models.events.PerformInternationalTransferResponseEvent;
import ie.calronia.api.models.requests.PerformInternationalTransferRequest;
import ie.calronia.api.models.responses.PerformInternationalTransferResponse;
import ie.calronia.api.service.ApiCallback;

/** International payees and payments to them. */
public final class InternationalTransferApi {

    private InternationalTransferApi() {
    }

    /** Makes the payment; the answer is a PerformInternationalTransferResponseEvent with requestCode. */
    public static void transfer(String analyticsPage, String analyticsPreviousPage, PerformInternationalTransferRequest request,
                                int requestCode) {
        // Posts to transfers/international; the method returns at once and the response arrives
        // later as an event.
        PaymentsService.get().internationalTransfer(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<PerformInternationalTransferResponse>(requestCode) {
                    @Override
                    protected void onSuccess(PerformInternationalTransferResponse body) {
                        EventBusHolder.getBus().post(new PerformInternationalTransferResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** The user's international payees, as an InternationalTransferAccountListEvent with requestCode. */
    public static void getPayees(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        // Reads payees/international, a list separate from the one ThirdPartyApi.getPayees reads
        // from payees.
        PaymentsService.get().getInternationalPayees(PaymentsService.analytics(analyticsPage, analyticsPreviousPage))
                .enqueue(new ApiCallback<List<InternationalTransferAccount>>(requestCode) {
                    @Override
                    protected void onSuccess(List<InternationalTransferAccount> body) {
                        EventBusHolder.getBus().post(new InternationalTransferAccountListEvent(getRequestCode(), body));
                    }
                });
    }
}
