/*
 * Shows the confirmation step of the password change and sends the user back to the home screen.
 * The toolbar Done item and the on-screen Done button both log a security-interaction analytics
 * event before going home. They differ only in the click-target label they record, and the screen
 * view is logged on every resume.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

import java.util.EnumMap;
import java.util.Map;

public final class ChangePasswordStepThreeFragment extends PtsbBaseFragment {

    private RelativeLayout btnDone;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_password_change_done, menu);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_change_password_step_3, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean retVal = true;
        // Only the Done item is consumed here; every other item id goes to the superclass, and its
        // return value is passed back.
        if (item.getItemId() == R.id.PasswordDone) {
            submitAnalytics(true);
            PtsbBaseActivity.navigateToHomeScreen(getActivity());
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on each resume, so coming back to this screen from the background records another
        // view.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.PASSWORD_SET, ScreenClass.SECURITY);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here because the view hierarchy exists only after onCreateView has returned.
        btnDone = view.findViewById(R.id.change_password_done_button);
        btnDone.setOnClickListener(view1 -> {
            submitAnalytics(false);
            PtsbBaseActivity.navigateToHomeScreen(getActivity());
        });

        ViewUtils.setActionBarTitle(
                mActivity.getSupportActionBar(),
                getString(R.string.change_password_step_3_navigation_title)
        );
    }

    /**
     * isHeaderClick is true for the toolbar item and false for the layout button. It picks DONE_UP
     * or DONE as the SELECT value, and the label is resolved from that target's string resource.
     */
    private void submitAnalytics(boolean isHeaderClick) {
        Map<ParamKey, String> params = new EnumMap<>(AnalyticsTracker.ParamKey.class);

        String value = isHeaderClick
                ? getString(ClickTarget.DONE_UP.getResId())
                : getString(ClickTarget.DONE.getResId());
        params.put(ParamKey.SELECT, value);

        AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.SECURITY_INTERACTION, params);
    }
}
