package ie.calronia.api.services;

import java.util.List;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.EStatementDetail;
import ie.calronia.api.models.events.EStatementDetailListEvent;
import ie.calronia.api.models.events.GetSignupForEstatementsResponseEvent;
import ie.calronia.api.models.requests.EStatementSignUpRequest;
import ie.calronia.api.models.responses.GetSignUpForEStatementsResponse;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * eStatements of the logged-in user: the sign-up state of the accounts, signing accounts up, and
 * an account's statements. Answers arrive on the bus on the main thread; a refusal is an
 * ApiErrorResponseReceivedEvent with the request code. The two analytics page names of each call
 * travel with it as one header.
 */
public final class TransactionApi {

    interface Service {
        @GET("estatements/signup")
        Call<ApiResult<GetSignUpForEStatementsResponse>> getSignUpForEStatements(@Header("X-Analytics") String analytics);

        @POST("estatements/signup")
        Call<ApiResult<GetSignUpForEStatementsResponse>> signUpForEStatements(@Header("X-Analytics") String analytics,
                                                                              @Body EStatementSignUpRequest request);

        @GET("estatements")
        Call<ApiResult<List<EStatementDetail>>> getEStatements(@Header("X-Analytics") String analytics,
                                                               @Query("accountNumber") String accountNumber);
    }

    private TransactionApi() {
    }

    /** The sign-up state of the user's accounts, as a GetSignupForEstatementsResponseEvent. */
    public static void getSignUpForEStatements(String analyticsPage, String analyticsPreviousPage, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getSignUpForEStatements(analyticsPage + ";" + analyticsPreviousPage)
                .enqueue(signUpCallback(requestCode));
    }

    /**
     * Signs the accounts with these last four digits up for eStatements; the answer is the new
     * sign-up state, as a GetSignupForEstatementsResponseEvent.
     */
    public static void signUpForEStatements(String analyticsPage, String analyticsPreviousPage,
                                            List<String> accountNumbers, int requestCode) {
        APIService.getInstance().create(Service.class)
                .signUpForEStatements(analyticsPage + ";" + analyticsPreviousPage, new EStatementSignUpRequest(accountNumbers))
                .enqueue(signUpCallback(requestCode));
    }

    /** The statements of the account with this number, as an EStatementDetailListEvent. */
    public static void getEStatements(String analyticsPage, String analyticsPreviousPage, String accountNumber, int requestCode) {
        APIService.getInstance().create(Service.class)
                .getEStatements(analyticsPage + ";" + analyticsPreviousPage, accountNumber)
                .enqueue(new ApiCallback<List<EStatementDetail>>(requestCode) {
                    @Override
                    protected void onSuccess(List<EStatementDetail> body) {
                        EventBusHolder.getBus().post(new EStatementDetailListEvent(getRequestCode(), body));
                    }
                });
    }

    private static ApiCallback<GetSignUpForEStatementsResponse> signUpCallback(int requestCode) {
        return new ApiCallback<GetSignUpForEStatementsResponse>(requestCode) {
            @Override
            protected void onSuccess(GetSignUpForEStatementsResponse body) {
                EventBusHolder.getBus().post(new GetSignupForEstatementsResponseEvent(getRequestCode(), body));
            }
        };
    }
}
