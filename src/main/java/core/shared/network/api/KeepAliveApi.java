package core.shared.network.api;

import com.google.gson.JsonObject;

import app.net.result.ApiResult;
import ie.calronia.api.models.requests.EmptyBodyRequest;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Keeps the logged-in session alive on the server. A 200 is reported as ApiResponseReceivedEvent
 * (like every answer); a session the server no longer knows is an ApiErrorResponseReceivedEvent.
 */
public final class KeepAliveApi {

    interface Service {
        @POST("session/keepalive")
        Call<ApiResult<JsonObject>> keepAlive(@Header("X-User-Number") String userNumber,
                                              @Header("X-Device-Id") String deviceId,
                                              @Body EmptyBodyRequest request);
    }

    private KeepAliveApi() {
    }

    public static void sendKeepAlive(String userNumber, String deviceId, EmptyBodyRequest request, int requestCode) {
        APIService.getInstance().create(Service.class)
                .keepAlive(userNumber, deviceId, request)
                .enqueue(new ApiCallback<JsonObject>(requestCode) {
                    @Override
                    protected void onSuccess(JsonObject body) {
                    }
                });
    }
}
