/*
 * Shows a bill management screen for one account. The account parcelable from the launching intent
 * is passed unchanged to ManageBillFragment as its argument, under the same key. While resumed,
 * the activity listens on the event bus and forwards integer results other than -1 to that
 * fragment. Back always returns RESULT_OK.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.fragments.ManageBillFragment;

public class ManageBillActivity extends LoggedInBaseActivity {

    /**
     * Key used both for the intent extra read here and for the fragment argument.
     */
    public static String EXTRA_BILL_TRANSFER_ACCOUNT = "ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT";

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so onIntResultEvent runs only while the
        // activity is resumed.
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
    }

    @Override
    protected void onLoggedInCreate(final Bundle savedInstanceState) {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(EXTRA_BILL_TRANSFER_ACCOUNT, getIntent().getParcelableExtra(EXTRA_BILL_TRANSFER_ACCOUNT));
        Fragment fragment = new ManageBillFragment();
        fragment.setArguments(fragmentArguments);

        // The fragment is built on each creation but added only the first time; after recreation
        // the restored fragment is kept.
        if (savedInstanceState == null) {
            setInitialFragment(fragment);
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        ViewUtils.setActionBarTitle(getSupportActionBar(), getResources().getString(R.string.title_activity_manage_bill));
    }

    @Subscribe
    public void onIntResultEvent(IntResultEvent event) {
        Logger.debug(this, "onOkCancelResult: " + event.getResult());
        // Results of -1 are dropped; any other result goes to the first ManageBillFragment found
        // and to no other.
        if (event.getResult() != -1) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ManageBillFragment) {
                    ((ManageBillFragment) fragment).handleResult(event.getResult());
                    break;
                }
            }
        }
    }

    /**
     * Logs the back button, then finishes with RESULT_OK and an empty intent instead of the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        // track back button pressed
        AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_back), null);

        Logger.debug(this, "onBackPressed");
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
