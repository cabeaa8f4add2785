package ie.calronia.ptsbandroid.features.passwordchange.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.nearform.ptsb.R;

import icepick.State;

import ie.calronia.ptsbandroid.features.passwordchange.ui.fragments.LoginCreatePasswordFragment;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * Hosts LoginCreatePasswordFragment with no back button, no drawer swipe and a logout item in the
 * action bar.
 */
public class LoginCreatePasswordActivity extends PtsbBaseActivity {
    /**
     * The calling activity name
     */
    @State
    String callingActivityName;

    /**
     * Sets up the create password fragment and the action bar
     *
     * @param savedInstanceState The saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the fragment
        LoginCreatePasswordFragment fragment = new LoginCreatePasswordFragment();

        // Check whether we have started for the first time
        if (savedInstanceState == null) {
            // Pass the calling activity name to the fragment
            Bundle extras = getIntent().getExtras();
            // The extras or the key may be missing, leaving callingActivityName null. It is still
            // passed to the fragment.
            if (extras != null) {
                callingActivityName = extras.getString("calling_activity_name");
            }
            fragment.setCallingActivityName(callingActivityName);

            Bundle bundle = getIntent().getExtras();
            // All intent extras, including calling_activity_name, become the fragment's arguments.
            fragment.setArguments(bundle);

            // Only on first creation, so a recreated activity does not add the fragment a second
            // time.
            setInitialFragment(fragment);
        }

        // Remove the back button and disable drawer swipe
        setupDrawerWithHomeButton(HomeButtonState.BLANK);
        disableDrawerSwipeToOpen();

        // Set the action bar title
        ViewUtils.setActionBarTitle(getSupportActionBar(), getString(R.string.change_password_create_password_navigation_title));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        //Handles the selection of the logout button
        if (item.getItemId() == R.id.LogoutButton) {
            logoutClicked();
        }

        return super.onOptionsItemSelected(item);
    }
}
