package network.api.client.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.api.models.events.ThirdPartyTransferAccountListEvent;
import ie.calronia.api.models.events.TransferResponseEvent;
import ie.calronia.api.models.requests.AddPayeeRequest;
import ie.calronia.api.models.requests.ThirdPartyTransferRequest;
import ie.calronia.api.models.responses.StringOnlyResponse;
import ie.calronia.api.models.responses.TransferResponse;
import ie.calronia.api.service.ApiCallback;

/** Payees (third parties' bank accounts) and payments to them. */
public final class ThirdPartyApi {

    private ThirdPartyApi() {
    }

    /** Pays a payee; the answer is a TransferResponseEvent with requestCode. */
    public static void transfer(String analyticsPage, String analyticsPreviousPage, ThirdPartyTransferRequest request, int requestCode) {
        PaymentsService.get().thirdPartyTransfer(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<TransferResponse>(requestCode) {
                    @Override
                    protected void onSuccess(TransferResponse body) {
                        EventBusHolder.getBus().post(new TransferResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /**
     * Adds a payee. Without the SMS code the bank sends one and refuses the call (validation error
     * 6476); with it, the answer is a StringOnlyResponseEvent with requestCode.
     */
    public static void addPayee(String analyticsPage, String analyticsPreviousPage, AddPayeeRequest request, int requestCode) {
        PaymentsService.get().addPayee(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<StringOnlyResponse>(requestCode) {
                    @Override
                    protected void onSuccess(StringOnlyResponse body) {
                        EventBusHolder.getBus().post(new StringOnlyResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** The user's payees, as a ThirdPartyTransferAccountListEvent with requestCode. */
    public static void getPayees(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        PaymentsService.get().getPayees(PaymentsService.analytics(analyticsPage, analyticsPreviousPage))
                .enqueue(new ApiCallback<List<ThirdPartyTransferAccount>>(requestCode) {
                    @Override
                    protected void onSuccess(List<ThirdPartyTransferAccount> body) {
                        EventBusHolder.getBus().post(new ThirdPartyTransferAccountListEvent(getRequestCode(), body));
                    }
                });
    }
}
