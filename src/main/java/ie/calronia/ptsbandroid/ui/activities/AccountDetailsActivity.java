/*
 * Hosts AccountDetailsFragment for a logged-in user. On first creation the activity's whole extras
 * bundle becomes the fragment's arguments. EXTRA_SHOW_MORE_BUTTON decides whether the options menu
 * with the More action appears, and tapping that action posts MoreButtonClickedEvent on the bus.
 * When the permission request with code 7 is granted, it calls downloadCsv on every
 * AccountDetailsFragment in the fragment manager.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;

import java.util.List;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.MoreButtonClickedEvent;
import ie.calronia.ptsbandroid.ui.fragments.AccountDetailsFragment;

public class AccountDetailsActivity extends LoggedInBaseActivity {

    /**
     * Keys for extras the caller sets. They reach AccountDetailsFragment unchanged through
     * setArguments.
     */
    public static final String EXTRA_ACCOUNT_SUMMARY = "AccountDetailsActivity.EXTRA_ACCOUNT_SUMMARY";
    public static final String EXTRA_ACCOUNT_STANDARD_TRANSACTIONS = "AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS";
    public static final String EXTRA_ACCOUNT_VISA_TRANSACTIONS = "AccountDetailsActivity.EXTRA_ACCOUNT_VISA_TRANSACTIONS";
    public static final String EXTRA_ACCOUNT_MORTGAGE_STATEMENT = "AccountDetailsActivity.EXTRA_ACCOUNT_MORTGAGE_STATEMENT";
    public static final String EXTRA_ACCOUNT_PENDING_TRANSACTIONS = "AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS";
    public static final String EXTRA_SHOW_MORE_TRANSACTIONS_BUTTON = "AccountDetailsActivity.EXTRA_SHOW_MORE_TRANSACTIONS_BUTTON";
    public static final String EXTRA_ACCOUNT_DETAIL = "AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL";
    public static final String EXTRA_SHOW_MORE_BUTTON = "AccountDetailsActivity.EXTRA_SHOW_MORE_BUTTON";
    /**
     * Read in onLoggedInCreate, before the menu is created, so onCreateOptionsMenu sees the right
     * value.
     */
    private boolean mShowMoreButton;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The account detail menu, with its More button, is inflated when EXTRA_SHOW_MORE_BUTTON is set.
        if (mShowMoreButton) {
            getMenuInflater().inflate(R.menu.account_detail_menu, menu);
        }
        // Returning true shows the menu even when nothing was inflated.
        return true;
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        // The fragment is built on every create but attached only on the first one.
        AccountDetailsFragment mAccountDetailsFragment = new AccountDetailsFragment();

        // On recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            mAccountDetailsFragment.setArguments(getIntent().getExtras());
            setInitialFragment(mAccountDetailsFragment);
        }
        // Read outside the savedInstanceState check, so the More button setting also holds after
        // recreation, for example after rotation.
        mShowMoreButton = getIntent().getBooleanExtra(EXTRA_SHOW_MORE_BUTTON, false);

        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MoreActionButton) {
            // The handler for this event lives outside this activity; the item counts as handled.
            EventBusHolder.getBus().post(new MoreButtonClickedEvent());

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 7 is the request this activity treats as the CSV-download permission; an empty
            // grantResults means the user cancelled the dialog.
            case 7: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    // Every AccountDetailsFragment found starts a download, and with no match
                    // nothing happens.
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof AccountDetailsFragment) {
                            ((AccountDetailsFragment) fragment).downloadCsv();
                        }
                    }

                }
                // Returns without calling super for code 7, so the result does not go to the
                // default handling.
                return;
            }
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

}
