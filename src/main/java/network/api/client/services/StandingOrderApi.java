/*
 * Creates and lists standing orders via PaymentsService. Each method builds the analytics header,
 * enqueues the call and posts the successful result on the shared bus with the caller's request
 * code. Creation answers with a plain StringOnlyResponseEvent, while the list arrives as a
 * StandingOrderListEvent.
 */
package network.api.client.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.StandingOrder;
import ie.calronia.api.models.events.StandingOrderListEvent;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.api.models.requests.CreateStandingOrderRequest;
import ie.calronia.api.models.responses.StringOnlyResponse;
import ie.calronia.api.service.ApiCallback;

/** The user's standing orders. */
public final class StandingOrderApi {

    private StandingOrderApi() {
    }

    /** Sets up a standing order, confirmed with the SMS code as a payee is (see ThirdPartyApi.addPayee). */
    public static void createStandingOrder(String analyticsPage, String analyticsPreviousPage, CreateStandingOrderRequest request,
                                           int requestCode) {
        // Posts to standingorders, the same path that getStandingOrders reads with GET.
        PaymentsService.get().createStandingOrder(PaymentsService.analytics(analyticsPage, analyticsPreviousPage), request)
                .enqueue(new ApiCallback<StringOnlyResponse>(requestCode) {
                    @Override
                    protected void onSuccess(StringOnlyResponse body) {
                        // Bill, payee and top-up answers share this event type, so subscribers
                        // must check the request code.
                        EventBusHolder.getBus().post(new StringOnlyResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** The user's standing orders, as a StandingOrderListEvent with requestCode. */
    public static void getStandingOrders(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        // This is a GET on the same path; the callback is typed on the bare list, not on the
        // ApiResult wrapper the Call declares.
        PaymentsService.get().getStandingOrders(PaymentsService.analytics(analyticsPage, analyticsPreviousPage))
                .enqueue(new ApiCallback<List<StandingOrder>>(requestCode) {
                    @Override
                    protected void onSuccess(List<StandingOrder> body) {
                        EventBusHolder.getBus().post(new StandingOrderListEvent(getRequestCode(), body));
                    }
                });
    }
}
