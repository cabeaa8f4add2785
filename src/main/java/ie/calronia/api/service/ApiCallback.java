package ie.calronia.api.service;

import android.os.Handler;
import android.os.Looper;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Delivers a call's ApiResult on the main thread: a success goes to onSuccess, an error answer
 * is posted as ApiErrorResponseReceivedEvent and a network failure as
 * NetworkErrorResponseReceivedEvent, both with the call's request code.
 */
public abstract class ApiCallback<T> implements Callback<ApiResult<T>> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int requestCode;

    protected ApiCallback(int requestCode) {
        this.requestCode = requestCode;
    }

    /** Runs on the main thread with the body of a 2xx answer. */
    protected abstract void onSuccess(T body);

    @Override
    public void onResponse(Call<ApiResult<T>> call, Response<ApiResult<T>> response) {
        mainHandler.post(() -> deliver(response.body()));
    }

    @Override
    public void onFailure(Call<ApiResult<T>> call, Throwable throwable) {
        mainHandler.post(() -> deliver(new ApiResult.NetworkError(throwable)));
    }

    @SuppressWarnings("unchecked")
    private void deliver(ApiResult<? extends T> result) {
        if (result instanceof ApiResult.Success) {
            onSuccess(((ApiResult.Success<T>) result).getValue());
        } else if (result instanceof ApiResult.Failure) {
            EventBusHolder.getBus().post(new ApiErrorResponseReceivedEvent(
                    ((ApiResult.Failure) result).getErrorResponse(), requestCode));
        } else if (result instanceof ApiResult.NetworkError) {
            EventBusHolder.getBus().post(new NetworkErrorResponseReceivedEvent(
                    ((ApiResult.NetworkError) result).getThrowable(), requestCode));
        }
    }

    public int getRequestCode() {
        return requestCode;
    }
}
