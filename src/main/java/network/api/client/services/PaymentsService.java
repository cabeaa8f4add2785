/*
 * Declares the payment endpoints as a Retrofit interface. Each method names an HTTP verb and a
 * path resolved against the base URL APIService is given, and returns a Call whose body is wrapped
 * in ApiResult; the ApiCallback in each caller is typed on the bare body. Callers obtain an
 * implementation with get() and build the header value with analytics(). Several paths are shared
 * by a GET that lists and a POST that adds, and only the two VPP calls send no analytics header.
 */
package network.api.client.services;

import java.util.List;

import app.net.result.ApiResult;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.StandingOrder;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.requests.AddBillRequest;
import ie.calronia.api.models.requests.AddPayeeRequest;
import ie.calronia.api.models.requests.BillTransferRequest;
import ie.calronia.api.models.requests.CreateStandingOrderRequest;
import ie.calronia.api.models.requests.DoMobileTopUpRequest;
import ie.calronia.api.models.requests.InternalTransferRequest;
import ie.calronia.api.models.requests.PerformInternationalTransferRequest;
import ie.calronia.api.models.requests.SendEmergencyCashRequest;
import ie.calronia.api.models.requests.ThirdPartyTransferRequest;
import ie.calronia.api.models.requests.VppSendPaymentRequest;
import ie.calronia.api.models.responses.BillTransferResponse;
import ie.calronia.api.models.responses.PerformInternationalTransferResponse;
import ie.calronia.api.models.responses.SendEmergencyCashResponse;
import ie.calronia.api.models.responses.StringOnlyResponse;
import ie.calronia.api.models.responses.TransferResponse;
import ie.calronia.api.models.responses.VppVisa2FAResponse;
import ie.calronia.api.service.APIService;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The bank's payment calls, which the payment API classes of this package make. The two analytics
 * page names of a call travel with it as one header.
 */
interface PaymentsService {

    /**
     * Own-account and third-party transfers share the TransferResponse answer type.
     */
    @POST("transfers/internal")
    Call<ApiResult<TransferResponse>> internalTransfer(@Header("X-Analytics") String analytics, @Body InternalTransferRequest request);

    @POST("transfers/thirdparty")
    Call<ApiResult<TransferResponse>> thirdPartyTransfer(@Header("X-Analytics") String analytics, @Body ThirdPartyTransferRequest request);

    @POST("transfers/international")
    Call<ApiResult<PerformInternationalTransferResponse>> internationalTransfer(@Header("X-Analytics") String analytics,
                                                                               @Body PerformInternationalTransferRequest request);

    /**
     * GET and POST on payees list and add third-party payees; adding answers with a
     * StringOnlyResponse.
     */
    @GET("payees")
    Call<ApiResult<List<ThirdPartyTransferAccount>>> getPayees(@Header("X-Analytics") String analytics);

    @POST("payees")
    Call<ApiResult<StringOnlyResponse>> addPayee(@Header("X-Analytics") String analytics, @Body AddPayeeRequest request);

    @GET("payees/international")
    Call<ApiResult<List<InternationalTransferAccount>>> getInternationalPayees(@Header("X-Analytics") String analytics);

    /**
     * Deletion is a POST with the bill account as its body, not an HTTP DELETE.
     */
    @POST("bills/delete")
    Call<ApiResult<StringOnlyResponse>> deleteBill(@Header("X-Analytics") String analytics, @Body BillTransferAccount bill);

    @GET("bills")
    Call<ApiResult<List<BillTransferAccount>>> getBills(@Header("X-Analytics") String analytics);

    @POST("bills")
    Call<ApiResult<StringOnlyResponse>> addBill(@Header("X-Analytics") String analytics, @Body AddBillRequest request);

    @POST("bills/pay")
    Call<ApiResult<BillTransferResponse>> payBill(@Header("X-Analytics") String analytics, @Body BillTransferRequest request);

    @GET("standingorders")
    Call<ApiResult<List<StandingOrder>>> getStandingOrders(@Header("X-Analytics") String analytics);

    @POST("standingorders")
    Call<ApiResult<StringOnlyResponse>> createStandingOrder(@Header("X-Analytics") String analytics, @Body CreateStandingOrderRequest request);

    @POST("topup")
    Call<ApiResult<StringOnlyResponse>> topUp(@Header("X-Analytics") String analytics, @Body DoMobileTopUpRequest request);

    @POST("emergencycash")
    Call<ApiResult<SendEmergencyCashResponse>> sendCash(@Header("X-Analytics") String analytics, @Body SendEmergencyCashRequest request);

    /**
     * This call has no analytics header; it is the payment's first step, answered with a
     * VppVisa2FAResponse.
     */
    @POST("vpp/payments")
    Call<ApiResult<VppVisa2FAResponse>> sendVppPayment(@Body VppSendPaymentRequest request);

    /**
     * The code goes in the X-Vpp-Code header and the same request body is sent again. The answer
     * is typed Object because VppPaymentApi ignores its content.
     */
    @POST("vpp/payments/confirm")
    Call<ApiResult<Object>> confirmVppPayment(@Header("X-Vpp-Code") String code, @Body VppSendPaymentRequest request);

    /**
     * Nothing is cached here: each call asks the shared APIService instance to create the service.
     */
    static PaymentsService get() {
        return APIService.getInstance().create(PaymentsService.class);
    }

    /**
     * Joins the two page names with a semicolon: ("Bills", "Home") gives "Bills;Home". Java string
     * concatenation turns a null name into the text null, as in "null;Home".
     */
    static String analytics(String analyticsPage, String analyticsPreviousPage) {
        return analyticsPage + ";" + analyticsPreviousPage;
    }
}
