package ie.calronia.api.service;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.ChangePasswordResponseEvent;
import ie.calronia.api.models.requests.ChangePasswordRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sends a request to the bank's API on the session and access token of APIService. The answer
 * arrives on the bus on the main thread: ChangePasswordResponseEvent on success; a refusal is an
 * ApiErrorResponseReceivedEvent and a network failure a NetworkErrorResponseReceivedEvent, with
 * REQUEST_CODE_CHANGE_PASSWORD.
 */
public final class RequestSender {

    public static final int REQUEST_CODE_CHANGE_PASSWORD = 3231;

    interface Service {
        @POST("password/change")
        Call<ApiResult<Object>> changePassword(@Body ChangePasswordRequest request);
    }

    private RequestSender() {
    }

    /** Changes the logged-in user's password to the request's new password. */
    public static void send(ChangePasswordRequest request) {
        APIService.getInstance().create(Service.class)
                .changePassword(request)
                .enqueue(new ApiCallback<Object>(REQUEST_CODE_CHANGE_PASSWORD) {
                    @Override
                    protected void onSuccess(Object body) {
                        EventBusHolder.getBus().post(new ChangePasswordResponseEvent(getRequestCode()));
                    }
                });
    }
}
