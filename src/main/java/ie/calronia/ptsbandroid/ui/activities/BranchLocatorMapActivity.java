/*
 * Listens on the event bus only between onResume and onPause, so confirmed action alerts reach the
 * map fragment only while the screen is in front. Location permission is asked for on create; once
 * a grant comes back, the fragment re-sorts its branch info. getLastLocation chooses the newest
 * fix among the enabled providers. createActionAlert passes the action code into the dialog as its
 * result, and onIntResultEvent forwards only the three action codes to the fragment.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;
import ie.calronia.ptsbandroid.ui.fragments.BranchLocatorMapFragment;

/**
 * The branch and ATM map: hosts BranchLocatorMapFragment, gives it the user's last known location,
 * and confirms its call/email/directions actions before handing them back to it.
 */
public class BranchLocatorMapActivity extends PtsbBaseActivity {

    /** Result codes of the action alerts; the fragment's intResult acts on them. */
    public static final int ACTION_CALL = 91;
    public static final int ACTION_EMAIL = 92;
    public static final int ACTION_DIRECTIONS = 93;

    /**
     * Lets onRequestPermissionsResult tell this screen's permission request apart from any other.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.welcome_menu_branch);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        // Only on a fresh start; on recreation the fragment manager brings back the fragment it
        // already had.
        if (savedInstanceState == null) {
            setInitialFragment(BranchLocatorMapFragment.newInstance());
        }
        // Both permissions are asked for at once; hasLocationPermission accepts either one, so a
        // coarse-only grant is enough.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors the registration after super.onResume, so
        // events are handled only while the screen is in front.
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    private BranchLocatorMapFragment getMapFragment() {
        // The fragment sits in container_body; anything else there, or nothing, gives null, which
        // every caller checks.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        return fragment instanceof BranchLocatorMapFragment ? (BranchLocatorMapFragment) fragment : null;
    }

    /** Back first closes the search or the branch details; then it leaves the screen. */
    @Override
    public void onBackPressed() {
        BranchLocatorMapFragment fragment = getMapFragment();
        // The fragment returns true when it consumed the back press itself.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BranchLocatorMapFragment fragment = getMapFragment();
        // The permission is checked again instead of reading grantResults, so a grant of either
        // fine or coarse location counts.
        if (requestCode == LOCATION_PERMISSION_REQUEST && fragment != null && hasLocationPermission()) {
            fragment.updateBranchInfoSort();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The most recent location any provider knows, or null (no permission, or none known yet). */
    @SuppressWarnings("MissingPermission")
    public Location getLastLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only the enabled providers, so a disabled provider's stale fix
        // is never considered.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the newest fix by time: for example a GPS fix at time 1000 loses to a network
            // fix at time 2000.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void showBadLocationAlert() {
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, getString(R.string.branch_locator_no_location_title),
                getString(R.string.branch_locator_no_location_message)).show(getSupportFragmentManager(), "bad_location");
    }

    /** Asks the user to confirm a call (91), an email (92) or directions (93); OK posts the code back. */
    public static void createActionAlert(PtsbBaseActivity activity, int actionCode) {
        int title;
        int message;
        int button;
        switch (actionCode) {
            case ACTION_CALL:
                title = R.string.branch_locator_call_title;
                message = R.string.branch_locator_call_message;
                button = R.string.branch_locator_call_button;
                break;
            case ACTION_EMAIL:
                title = R.string.branch_locator_email_title;
                message = R.string.branch_locator_email_message;
                button = R.string.branch_locator_email_button;
                break;
            case ACTION_DIRECTIONS:
                title = R.string.branch_locator_directions_title;
                message = R.string.branch_locator_directions_message;
                button = R.string.branch_locator_directions_button;
                break;
            // Any other code shows no dialog.
            default:
                return;
        }
        // actionCode is handed to the dialog as its result, which onIntResultEvent later checks.
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, activity.getString(title), activity.getString(message),
                activity.getString(button), actionCode, true).show(activity.getSupportFragmentManager(), "branch_action");
    }

    @Subscribe
    public void onIntResultEvent(IntResultEvent event) {
        int code = event.getResult();
        BranchLocatorMapFragment fragment = getMapFragment();
        // Results from other dialogs on the bus are ignored here.
        if (fragment != null && (code == ACTION_CALL || code == ACTION_EMAIL || code == ACTION_DIRECTIONS)) {
            fragment.intResult(code);
        }
    }
}
