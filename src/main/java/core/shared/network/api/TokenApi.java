package core.shared.network.api;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.TwoFATokenResponseEvent;
import ie.calronia.api.models.responses.dp.TwoFATokenResponse;
import ie.calronia.api.service.APIService;
import ie.calronia.api.service.ApiCallback;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The digital platform's token calls for the logged-in user. They carry the access token login
 * step two issued; an expired token is refreshed and the call retried once (AuthRequestInterceptor).
 */
public final class TokenApi {

    interface Service {
        @GET("dp/token/2fa")
        Call<ApiResult<TwoFATokenResponse>> twoFAToken();
    }

    private TokenApi() {
    }

    /** The user's 2FA identity, posted as TwoFATokenResponseEvent. */
    public static void requestTwoFAToken(int requestCode) {
        APIService.getInstance().create(Service.class)
                .twoFAToken()
                .enqueue(new ApiCallback<TwoFATokenResponse>(requestCode) {
                    @Override
                    protected void onSuccess(TwoFATokenResponse body) {
                        EventBusHolder.getBus().post(new TwoFATokenResponseEvent(getRequestCode(), body));
                    }
                });
    }
}
