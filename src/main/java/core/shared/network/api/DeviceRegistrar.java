/*
 * Sends a registration with the card number, platform, device id and locale, then turns the
 * ApiResult the call yields into a success or error event posted through
 * APIService.postOnMainThread. The device id is stored on APIService before anything is sent. The
 * success event carries nothing from the answer's JSON body.
 */
package core.shared.network.api;

import com.google.gson.JsonObject;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.MagRegisterDeviceErrorEvent;
import ie.calronia.api.models.events.MagRegisterDeviceSuccessEvent;
import ie.calronia.api.models.requests.DeviceRegistrationRequest;
import ie.calronia.api.service.APIService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registers this device for a user with the bank. The answer is MagRegisterDeviceSuccessEvent, or
 * MagRegisterDeviceErrorEvent carrying the HttpException or network failure, on the main thread.
 */
public final class DeviceRegistrar {

    /**
     * onResponse reads the body as one of the three ApiResult variants.
     */
    interface Service {
        @POST("device/register")
        Call<ApiResult<JsonObject>> register(@Body DeviceRegistrationRequest request);
    }

    private DeviceRegistrar() {
    }

    public static void registerDevice(String cardNumber, String platform, String deviceId, String locale, int requestCode) {
        // It is set before the request goes out, so it stays set even when registration fails.
        APIService.getInstance().setDeviceId(deviceId);
        APIService.getInstance().create(Service.class)
                .register(new DeviceRegistrationRequest(cardNumber, platform, deviceId, locale))
                .enqueue(new Callback<ApiResult<JsonObject>>() {
                    @Override
                    public void onResponse(Call<ApiResult<JsonObject>> call, Response<ApiResult<JsonObject>> response) {
                        // A null body matches none of the branches below and posts no event.
                        ApiResult<JsonObject> result = response.body();
                        if (result instanceof ApiResult.Success) {
                            APIService.postOnMainThread(new MagRegisterDeviceSuccessEvent());
                        } else if (result instanceof ApiResult.Failure) {
                            Response<?> errorResponse = ((ApiResult.Failure) result).getErrorResponse();
                            // The error Response becomes an HttpException, so a 409 answer reads
                            // as "HTTP 409" followed by its message.
                            APIService.postOnMainThread(new MagRegisterDeviceErrorEvent(new HttpException(errorResponse)));
                        } else if (result instanceof ApiResult.NetworkError) {
                            APIService.postOnMainThread(new MagRegisterDeviceErrorEvent(((ApiResult.NetworkError) result).getThrowable()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<JsonObject>> call, Throwable throwable) {
                        // Reached when the call fails before an ApiResult arrives; it posts the
                        // same error event as a network failure.
                        APIService.postOnMainThread(new MagRegisterDeviceErrorEvent(throwable));
                    }
                });
    }
}
