package api.client.network.requests;

import java.util.List;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The Visa status of the logged-in user's credit cards: whether a transfer may pay a card's bill.
 * The answer is an AccountSummaryListEvent of the cards with their status and, when none, the
 * reason; a refusal is an ApiErrorResponseReceivedEvent with the request code.
 */
public final class VisaStatusApi {

    interface Service {
        @GET("accounts/visastatus")
        Call<ApiResult<List<AccountSummary>>> getVisaStatus(@Header("X-Analytics") String analytics);
    }

    private VisaStatusApi() {
    }

    public static void getVisaStatus(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getVisaStatus(analyticsPage + ";" + analyticsPreviousPage)
                .enqueue(new ApiCallback<List<AccountSummary>>(requestCode) {
                    @Override
                    protected void onSuccess(List<AccountSummary> body) {
                        EventBusHolder.getBus().post(new AccountSummaryListEvent(getRequestCode(), body));
                    }
                });
    }
}
