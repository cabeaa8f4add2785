package ie.calronia.ptsbandroid.ui.fragments.sca;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.InAppScaRequiredEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.ptsbandroid.ui.activities.LoggedInBaseActivity;
import ie.calronia.ptsbandroid.ui.activities.sca.ScaConsentInfoLoadingActivity;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

/**
 * Base of the logged-in screens whose calls the bank may hold for strong customer authentication
 * (SCA). PtsbBaseFragment binds its views, keeps its @State fields and hands it API errors. While
 * resumed it also handles, besides the subclass's own subscriptions, a network error and an SCA
 * challenge. A challenge opens the SCA consent
 * screen; its outcome comes back through onProgressChanged (true: authenticated, the held call
 * can be made again). Loading is shown and hidden through setLoading.
 */
public abstract class BaseScaFragment extends PtsbBaseFragment {

    /** The request code of the SCA consent screen. */
    public static final int REQUEST_CODE_SCA = 7320;

    /** Otto finds subscriptions on an object's own class only, so the shared ones live here. */
    private final Object sharedSubscriber = new Object() {
        @Subscribe
        public void onNetworkErrorResponseReceivedEvent(NetworkErrorResponseReceivedEvent event) {
            if (!event.isAlreadyHandled()) {
                handleNetworkErrorResponse(event);
            }
        }

        @Subscribe
        public void onInAppScaRequiredEvent(InAppScaRequiredEvent event) {
            handleScaRequired(event);
        }
    };

    @Override
    protected void registerWithEventBus() {
        super.registerWithEventBus();
        EventBusHolder.getBus().register(sharedSubscriber);
    }

    @Override
    protected void unRegisterWithEventBus() {
        EventBusHolder.getBus().unregister(sharedSubscriber);
        super.unRegisterWithEventBus();
    }

    /** SCA screens are for logged-in users: their activity is a LoggedInBaseActivity. */
    @Override
    public LoggedInBaseActivity getPtsbActivity() {
        return (LoggedInBaseActivity) super.getPtsbActivity();
    }

    /** Shows or hides the screen's loading state. */
    protected abstract void setLoading(boolean isLoading);

    /** The user left this screen for another (a navigation or an activity): its loading ends. */
    protected void onNavigatedAway() {
        setLoading(false);
    }

    /** The SCA the bank asked for is done: true when the user passed it, false when not. */
    protected abstract void onProgressChanged(boolean inProgress);

    /** An API error nobody handled yet: it ends the loading and the activity shows it. */
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        setLoading(false);
        if (event.isAlreadyHandled()) {
            return;
        }
        event.setAlreadyHandled(true);
        ErrorData errorData = event.getErrorData();
        if (errorData != null) {
            getPtsbActivity().showError(errorData);
        } else {
            getPtsbActivity().handleApiErrorResponse(event.getResponseStatus(), event.getErrorResponse());
        }
    }

    /** A call that could not reach the bank: it ends the loading and the activity says so. */
    protected void handleNetworkErrorResponse(NetworkErrorResponseReceivedEvent event) {
        setLoading(false);
        event.setAlreadyHandled(true);
        getPtsbActivity().handleNetworkErrorResponse(event.getThrowable());
    }

    /** Opens the SCA consent screen with the challenge's signed payload. */
    protected void handleScaRequired(InAppScaRequiredEvent event) {
        setLoading(false);
        Intent intent = new Intent(getActivity(), ScaConsentInfoLoadingActivity.class);
        JsonElement payload = event.getResponse() == null ? null : event.getResponse().get(ScaConsentInfoLoadingActivity.EXTRA_SIGNED_PAYLOAD);
        if (payload != null && payload.isJsonPrimitive()) {
            intent.putExtra(ScaConsentInfoLoadingActivity.EXTRA_SIGNED_PAYLOAD, payload.getAsString());
        }
        startActivityForResult(intent, REQUEST_CODE_SCA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCA) {
            onProgressChanged(resultCode == Activity.RESULT_OK);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
