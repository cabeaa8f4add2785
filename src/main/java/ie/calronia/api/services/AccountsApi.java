package ie.calronia.api.services;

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
 * The logged-in user's accounts. Answers arrive on the bus on the main thread; a refusal is an
 * ApiErrorResponseReceivedEvent with the request code.
 */
public final class AccountsApi {

    interface Service {
        @GET("accounts/summaries")
        Call<ApiResult<List<AccountSummary>>> getAccountSummaries(@Header("X-Analytics") String analytics);
    }

    private AccountsApi() {
    }

    /**
     * The user's account summaries, as an AccountSummaryListEvent with requestCode. The two
     * analytics page names travel with the call as one header.
     */
    public static void getAccountSummaries(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getAccountSummaries(analyticsPage + ";" + analyticsPreviousPage)
                .enqueue(new ApiCallback<List<AccountSummary>>(requestCode) {
                    @Override
                    protected void onSuccess(List<AccountSummary> body) {
                        EventBusHolder.getBus().post(new AccountSummaryListEvent(getRequestCode(), body));
                    }
                });
    }
}
