package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import icepick.Icepick;

import app.events.bus.EventBusHolder;

import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;

import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * Base of the app's fragments: keeps its PtsbBaseActivity, and is on the event bus while it is
 * resumed (a fragment that wants otherwise overrides the two hooks).
 */
public class PtsbBaseFragment extends Fragment {

    protected PtsbBaseActivity mActivity;
    private Unbinder unbinder;

    /** The tag its dialogs are shown under. */
    protected final String tag = getClass().getSimpleName();

    /** Hands API errors posted on the bus to handleApiErrorResponse while the fragment is resumed. */
    private final Object apiErrorSubscriber = new Object() {
        @Subscribe
        public void onApiErrorResponseReceived(ApiErrorResponseReceivedEvent event) {
            if (mActivity != null && mActivity.handleApiErrorResponseEvent(event)) {
                handleApiErrorResponse(event);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PtsbBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    /** Binds the fragment's ButterKnife views and clicks. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWithEventBus();
    }

    @Override
    public void onPause() {
        unRegisterWithEventBus();
        super.onPause();
    }

    protected void registerWithEventBus() {
        EventBusHolder.getBus().register(this);
        EventBusHolder.getBus().register(apiErrorSubscriber);
    }

    protected void unRegisterWithEventBus() {
        EventBusHolder.getBus().unregister(apiErrorSubscriber);
        EventBusHolder.getBus().unregister(this);
    }

    /** Shows an API error that reached this screen. */
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        if (event.getErrorData() != null) {
            mActivity.showError(event.getErrorData());
        }
    }

    protected void hideSoftKeyboard() {
        if (getActivity() != null) {
            ViewUtils.hideKeyboard(getActivity());
        }
    }

    public PtsbBaseActivity getPtsbActivity() {
        return mActivity;
    }
}
