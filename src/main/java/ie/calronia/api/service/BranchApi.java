package ie.calronia.api.service;

import app.events.bus.EventBusHolder;
import app.net.result.ApiResult;
import ie.calronia.api.models.events.BranchInfoListEvent;
import ie.calronia.api.models.responses.BranchInfoListResponse;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The branch and ATM list (no login needed). The answer arrives on the bus on the main thread as a
 * BranchInfoListEvent; a refusal is an ApiErrorResponseReceivedEvent, both with the request code.
 */
public final class BranchApi {

    interface Service {
        @GET("branches")
        Call<ApiResult<BranchInfoListResponse>> getBranchInfoList();
    }

    private BranchApi() {
    }

    public static void requestBranchInfoList(int requestCode) {
        APIService.getInstance().create(Service.class)
                .getBranchInfoList()
                .enqueue(new ApiCallback<BranchInfoListResponse>(requestCode) {
                    @Override
                    protected void onSuccess(BranchInfoListResponse body) {
                        EventBusHolder.getBus().post(new BranchInfoListEvent(getRequestCode(), body));
                    }
                });
    }
}
