package ie.calronia.ptsbandroid.features.passwordchange.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.ui.activities.LoggedInRedirectActivity;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Handles the toolbar setup and navigation management of the change password
 * fragments.
 */
public final class ChangePasswordActivity extends LoggedInRedirectActivity {
    /**
     * The nav controller management of the three change password fragments
     */
    private NavController navController;

    /**
     * Whether they are on the first step of the change password stack
     */
    private boolean onFirstStep;

    /**
     * Whether they are on the final step of the change password stack
     */
    private boolean onFinalStep;

    /**
     * Displays an alert prompting the user to select to either
     * continue changing their password or to cancel
     */
    private void showCancelDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.change_password_cancel_alert_title));
        builder.setMessage(getString(R.string.change_password_cancel_alert_message));
        // Display a button to return to the previously displayed page (ie. they don't wish to cancel)
        builder.setPositiveButton(getString(R.string.change_password_cancel_alert_continue), null);
        // Cancel the change password flow and return the user back to the home activity
        builder.setNegativeButton(getString(R.string.change_password_cancel_alert_exit),
                (dialog, which) -> {
                    // Home is opened before finish so the user lands there instead of on the
                    // activity below.
                    PtsbBaseActivity.navigateToHomeScreen(this);
                    finish();
                });
        // Render the dialog to screen
        builder.create().show();
    }

    /**
     * Handles the back press based upon the currently displayed step
     */
    @Override
    public void onBackPressed() {
        // The step flags are set by the destination listener in onLoggedInCreate. The first step
        // check runs first, and finish alone returns to whatever activity lies beneath this one.
        if (onFirstStep) {
            // Cancel the change password flow and exit the activity if they're on the first step
            finish();
        } else if (onFinalStep) {
            // Cancel the change password flow and return to the home activity if they're on the
            // final step
            PtsbBaseActivity.navigateToHomeScreen(this);
            // The final step never goes back to an earlier step. The user is sent home and this
            // activity closes.
            finish();
        } else {
            // Return to the previously displayed fragment in the stack
            navController.navigateUp();
        }
    }

    /**
     * Sets up the layout and the navigation listener once the user is logged in
     *
     * @param savedInstanceState    The saved state of the activity
     */
    @Override
    protected void onLoggedInCreate(final Bundle savedInstanceState) {
        // The layout must be set before findNavController, since nav_host_fragment is looked up in
        // it.
        super.onCreate(savedInstanceState, R.layout.activity_change_password);

        // Load the nav controller manager
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Toggle the current home button state based on the currently displayed step
        navController.addOnDestinationChangedListener((controller, navDestination, args) -> {
            // First toggle only the back button state
            if (navDestination.getId() == R.id.destChangePasswordStepThreeFragment) {
                // Step three hides the back arrow, so leaving it relies on onBackPressed, which
                // sends the user home.
                setupDrawerWithHomeButton(HomeButtonState.BLANK);
                onFinalStep = true;
            } else {
                setupDrawerWithHomeButton(HomeButtonState.BACK);
            }
            // Track whether the first step is displayed
            onFirstStep = navDestination.getId() == R.id.destChangePasswordStepOneFragment;
        });
    }
    /**
     * Handles the selection of the cancel button within the action bar
     *
     * @param item  The menu item which has been clicked
     * @return      The result of the superclass handling of the menu item
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // The cancel event is logged before the dialog appears, so it is recorded even when the
        // user then chooses to continue.
        if (item.getItemId() == R.id.PasswordCancel) {
            // Handles the selection of the cancel button
            Map<AnalyticsTracker.ParamKey, String> params =
                    new EnumMap<>(AnalyticsTracker.ParamKey.class);
            AnalyticsTracker.ParamKey paramKey = AnalyticsTracker.ParamKey.SELECT;
            // Map the string resource of the cancel button into the metadata object
            String string = getString(
                    AnalyticsTracker.ClickTarget.CANCEL.getResId());
            params.put(paramKey, string);
            AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.AnalyticsEvent.SECURITY_INTERACTION,
                    params);

            // Show an alert to resolve any accidental press produced by the user
            showCancelDialog();
        }

        // Reached for every item, including cancel, after the dialog has been shown.
        return super.onOptionsItemSelected(item);
    }
}
