package core.lib.api.client;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.LoggedInStatusChangedEvent;
import ie.calronia.api.models.events.LoginStep1ResponseEvent;
import ie.calronia.api.models.events.LoginStep2ResponseEvent;
import ie.calronia.api.models.requests.LoginStep1Request;
import ie.calronia.api.models.requests.LoginStep2Request;
import ie.calronia.api.models.responses.LoginStep1Response;
import ie.calronia.api.models.responses.LoginStep2Response;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The two login steps. Step one sends the card number and password and answers a session and
 * three PAN positions; step two sends the PAN digits at those positions and logs the user in.
 * Answers arrive on the bus on the main thread; a refusal is an ApiErrorResponseReceivedEvent.
 */
public final class LoginApi {

    public static final int REQUEST_CODE_LOGIN_STEP_1 = 3221;
    public static final int REQUEST_CODE_LOGIN_STEP_2 = 3222;

    interface Service {
        @POST("login/step1")
        Call<ApiResult<LoginStep1Response>> loginStep1(@Header("X-Device-Info") String deviceInfo,
                                                       @Header("X-Analytics") String analytics,
                                                       @Body LoginStep1Request request);

        @POST("login/step2")
        Call<ApiResult<LoginStep2Response>> loginStep2(@Body LoginStep2Request request);
    }

    private LoginApi() {
    }

    /**
     * Login step one. The analytics page names and values travel with the call as one header;
     * the answer is a LoginStep1ResponseEvent with REQUEST_CODE_LOGIN_STEP_1.
     */
    public static void loginStep1(String analyticsStep1Page, String analyticsStep2Page, String deviceInfo,
                                  String analyticsValue1, String analyticsValue2, String analyticsValue3,
                                  String analyticsValue4, String analyticsValue5, LoginStep1Request request) {
        String analytics = String.join(";", String.valueOf(analyticsStep1Page), String.valueOf(analyticsStep2Page),
                String.valueOf(analyticsValue1), String.valueOf(analyticsValue2), String.valueOf(analyticsValue3),
                String.valueOf(analyticsValue4), String.valueOf(analyticsValue5));
        APIService.getInstance().setSessionId(null);
        APIService.getInstance().create(Service.class)
                .loginStep1(deviceInfo, analytics, request)
                .enqueue(new ApiCallback<LoginStep1Response>(REQUEST_CODE_LOGIN_STEP_1) {
                    @Override
                    protected void onSuccess(LoginStep1Response body) {
                        EventBusHolder.getBus().post(new LoginStep1ResponseEvent(getRequestCode(), body));
                    }
                });
    }

    /**
     * Login step two, on the session step one opened. On success the user is logged in (card
     * number, tokens, APIService.isLoggedIn()) before LoginStep2ResponseEvent and
     * LoggedInStatusChangedEvent(true) are posted.
     */
    public static void loginStep2(final LoginStep2Request request, int requestCode) {
        APIService.getInstance().create(Service.class)
                .loginStep2(request)
                .enqueue(new ApiCallback<LoginStep2Response>(requestCode) {
                    @Override
                    protected void onSuccess(LoginStep2Response body) {
                        APIService.getInstance().setUserNumber(request.getCardNumber());
                        APIService.getAuthRequestInterceptor().setCredentials(request.getCardNumber(), body.getToken());
                        APIService.setLoggedIn(true);
                        EventBusHolder.getBus().post(new LoginStep2ResponseEvent(getRequestCode(), body));
                        EventBusHolder.getBus().post(new LoggedInStatusChangedEvent(true));
                    }
                });
    }
}
