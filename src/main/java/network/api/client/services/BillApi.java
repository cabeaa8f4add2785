/*
 * Wraps the bill endpoints of PaymentsService in four fire-and-forget calls. Each call builds the
 * analytics header from the two page names and enqueues the Retrofit call; on success it posts an
 * event on the shared bus that carries the caller's requestCode. Nothing is returned, so a screen
 * learns the outcome only by subscribing to the event type and matching the code. addBill and
 * deleteBill post the same StringOnlyResponseEvent type, so the code is all that tells their
 * answers apart.
 */
package network.api.client.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.api.models.events.BillTransferResponseEvent;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.api.models.requests.AddBillRequest;
import ie.calronia.api.models.requests.BillTransferRequest;
import ie.calronia.api.models.responses.BillTransferResponse;
import ie.calronia.api.models.responses.StringOnlyResponse;
import ie.calronia.api.service.ApiCallback;

/** The user's bills and their payment. */
public final class BillApi {

    private BillApi() {
    }

    /** Pays a bill; the answer is a BillTransferResponseEvent with requestCode. */
    public static void payBill(String analyticsPage, String analyticsPreviousPage, BillTransferRequest request, int requestCode) {
        // Each call asks for the service afresh and enqueues the request, so this method returns
        // before the answer arrives.
        PaymentsService.get().payBill(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<BillTransferResponse>(requestCode) {
                    @Override
                    protected void onSuccess(BillTransferResponse body) {
                        // The requestCode handed to the callback's constructor is read back here,
                        // so the event can be matched to this request.
                        EventBusHolder.getBus().post(new BillTransferResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** The user's bills, as a BillTransferAccountListEvent with requestCode. */
    public static void getBills(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        PaymentsService.get().getBills(PaymentsService.analytics(analyticsPage, analyticsPreviousPage))
                .enqueue(new ApiCallback<List<BillTransferAccount>>(requestCode) {
                    @Override
                    protected void onSuccess(List<BillTransferAccount> body) {
                        EventBusHolder.getBus().post(new BillTransferAccountListEvent(getRequestCode(), body));
                    }
                });
    }

    /** Adds a bill, confirmed with the SMS code as a payee is (see ThirdPartyApi.addPayee). */
    public static void addBill(String analyticsPage, String analyticsPreviousPage, AddBillRequest request, int requestCode) {
        PaymentsService.get().addBill(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<StringOnlyResponse>(requestCode) {
                    @Override
                    protected void onSuccess(StringOnlyResponse body) {
                        // This is the same event type that deleteBill posts, so give the two calls
                        // different request codes if one screen makes both.
                        EventBusHolder.getBus().post(new StringOnlyResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** Deletes one of the user's bill payees; the answer (its name) is a StringOnlyResponseEvent with requestCode. */
    public static void deleteBill(String analyticsPage, String analyticsPreviousPage, BillTransferAccount bill, int requestCode) {
        // The bill account itself, not a separate request type, is the body of the bills/delete
        // POST.
        PaymentsService.get().deleteBill(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), bill)
                .enqueue(new ApiCallback<StringOnlyResponse>(requestCode) {
                    @Override
                    protected void onSuccess(StringOnlyResponse body) {
                        EventBusHolder.getBus().post(new StringOnlyResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
