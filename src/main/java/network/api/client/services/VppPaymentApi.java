package network.api.client.services;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.VppVisa2FAResponseEvent;
import ie.calronia.api.models.events.VppVisaResponseEvent;
import ie.calronia.api.models.requests.VppSendPaymentRequest;
import ie.calronia.api.models.responses.VppVisa2FAResponse;
import ie.calronia.api.service.ApiCallback;

/** Visa mobile money: a payment from the user's Visa card to a mobile number, in two steps. */
public final class VppPaymentApi {

    private VppPaymentApi() {
    }

    /** Step one; the bank asks for a code, as a VppVisa2FAResponseEvent with requestCode. */
    public static void sendPayment(VppSendPaymentRequest request, int requestCode) {
        PaymentsService.get().sendVppPayment(request)
                .enqueue(new ApiCallback<VppVisa2FAResponse>(requestCode) {
                    @Override
                    protected void onSuccess(VppVisa2FAResponse body) {
                        EventBusHolder.getBus().post(new VppVisa2FAResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /** Step two with the code; a VppVisaResponseEvent with requestCode once the payment is made. */
    public static void confirmPayment(VppSendPaymentRequest request, String code, int requestCode) {
        PaymentsService.get().confirmVppPayment(code, request)
                .enqueue(new ApiCallback<Object>(requestCode) {
                    @Override
                    protected void onSuccess(Object body) {
                        EventBusHolder.getBus().post(new VppVisaResponseEvent(getRequestCode()));
                    }
                });
    }
}
