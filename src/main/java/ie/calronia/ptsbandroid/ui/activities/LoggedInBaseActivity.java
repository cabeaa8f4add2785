package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.models.MobileInfo;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

/**
 * A screen for logged-in users only. Logged in, it is set up by onLoggedInCreate; logged out, it
 * goes back to the home screen (onLoggedOut).
 */
public abstract class LoggedInBaseActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (APIService.isLoggedIn()) {
            onLoggedInCreate(savedInstanceState);
        } else {
            onLoggedOut();
        }
    }

    protected abstract void onLoggedInCreate(Bundle savedInstanceState);

    /** Without a session the screen closes and the home screen shows. */
    protected void onLoggedOut() {
        navigateToHomeScreen(this);
        finish();
    }

    /** True when the user has a mobile number on record; otherwise says so and returns false. */
    public boolean checkMobileNumberRegistered() {
        MobileInfo mobileInfo = getPtsbApplication().getMobileInfo();
        if (mobileInfo != null && mobileInfo.getMobileNumber() != null) {
            return true;
        }
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, getString(R.string.mobile_number_not_registered_title),
                getString(R.string.mobile_number_not_registered_message)).show(getSupportFragmentManager(), "mobile");
        return false;
    }
}
