package core.shared.network.api;

import com.google.gson.JsonObject;

import app.net.result.ApiResult;
import ie.calronia.api.models.requests.LogoutRequest;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import ie.calronia.api.service.AuthRequestInterceptor;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** Ends the session on the server and here. */
public final class SessionApi {

    public static final int REQUEST_CODE_LOGOUT = 7990;

    interface Service {
        @POST("session/logout")
        Call<ApiResult<JsonObject>> logout(@Header(AuthRequestInterceptor.SESSION_HEADER) String sessionId,
                                           @Header("X-Analytics") String analytics,
                                           @Body LogoutRequest request);
    }

    private SessionApi() {
    }

    /**
     * Sends the logout for the current session and forgets the session at once (logged out,
     * session id and tokens dropped), whatever the server answers.
     */
    public static void logout(String userId, String analyticsPage, LogoutRequest request) {
        String sessionId = APIService.getInstance().getSessionId();
        APIService.getInstance().clearSession();
        if (sessionId == null) {
            return;
        }
        APIService.getInstance().create(Service.class)
                .logout(sessionId, userId + ";" + analyticsPage, request)
                .enqueue(new ApiCallback<JsonObject>(REQUEST_CODE_LOGOUT) {
                    @Override
                    protected void onSuccess(JsonObject body) {
                    }
                });
    }
}
