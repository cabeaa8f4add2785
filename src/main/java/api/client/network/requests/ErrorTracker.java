package api.client.network.requests;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.PreLaunchCheckerInfoResponseEvent;
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The pre-launch check: whether the API is up and this platform and app version are supported,
 * with the texts the login and account screens show. The answer is posted as
 * PreLaunchCheckerInfoResponseEvent and sets APIService.isApiAvailable().
 */
public final class ErrorTracker {

    interface Service {
        @GET("prelaunch")
        Call<ApiResult<PreLaunchCheckerInfoResponse>> preLaunchCheck(@Query("platform") String platform,
                                                                      @Query("version") String version);
    }

    private ErrorTracker() {
    }

    public static void requestPreLaunchCheck(String platform, String version, int requestCode) {
        APIService.getInstance().create(Service.class)
                .preLaunchCheck(platform, version)
                .enqueue(new ApiCallback<PreLaunchCheckerInfoResponse>(requestCode) {
                    @Override
                    protected void onSuccess(PreLaunchCheckerInfoResponse body) {
                        APIService.setApiAvailable(body.isApiAvailable());
                        EventBusHolder.getBus().post(new PreLaunchCheckerInfoResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
