/*
 * Sends an own-account transfer through PaymentsService.internalTransfer and, on success, posts
 * the result on the shared bus tagged with the caller's request code. The method returns before
 * the answer arrives.
 */
package network.api.client.services;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.TransferResponseEvent;
import ie.calronia.api.models.requests.InternalTransferRequest;
import ie.calronia.api.models.responses.TransferResponse;
import ie.calronia.api.service.ApiCallback;

/** Transfers between the user's own accounts. */
public final class InternalTransferApi {

    private InternalTransferApi() {
    }

    /** Makes the transfer; the answer is a TransferResponseEvent with requestCode. */
    public static void transfer(String analyticsPage, String analyticsPreviousPage, InternalTransferRequest request, int requestCode) {
        PaymentsService.get().internalTransfer(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<TransferResponse>(requestCode) {
                    @Override
                    protected void onSuccess(TransferResponse body) {
                        // Third-party transfers post this same TransferResponseEvent type, so only
                        // the request code tells the two apart.
                        EventBusHolder.getBus().post(new TransferResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
