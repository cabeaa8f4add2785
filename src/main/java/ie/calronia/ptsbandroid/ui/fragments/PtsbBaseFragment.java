package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * Base of the app's fragments: keeps its PtsbBaseActivity, and is on the event bus while it is
 * resumed (a fragment that wants otherwise overrides the two hooks).
 */
public class PtsbBaseFragment extends Fragment {

    protected PtsbBaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PtsbBaseActivity) getActivity();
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
    }

    protected void unRegisterWithEventBus() {
        EventBusHolder.getBus().unregister(this);
    }

    public PtsbBaseActivity getPtsbActivity() {
        return mActivity;
    }
}
