/*
 * Shows the settings and security fragment to a logged-in user, with a back button and title.
 */
package ie.calronia.ptsbandroid.features.quicklogin.ui;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.activities.LoggedInRedirectActivity;

/** Settings and security: hosts SettingsSecurityFragment. */
public class SettingsAndSecurityActivity extends LoggedInRedirectActivity {

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // On recreation the fragment comes back by itself; adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            setInitialFragment(new SettingsSecurityFragment());
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        setTitle(R.string.title_activity_settings_and_security);
    }
}
