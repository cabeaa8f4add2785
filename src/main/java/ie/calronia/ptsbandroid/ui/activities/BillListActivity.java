/*
 * Shows BillListFragment for a logged-in user and can act as a picker. The caller's
 * EXTRA_IS_CALLED_BY_TRANSFER flag is forwarded to the fragment. When
 * BillTransferAccountSelectedEvent arrives, the chosen account is returned as
 * EXTRA_SELECTED_ACCOUNT with RESULT_OK and the activity finishes. The bus subscription is held
 * only between onResume and onPause.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.data.events.BillTransferAccountSelectedEvent;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.BillListFragment;

public class BillListActivity extends LoggedInBaseActivity {

    /**
     * Key under which the caller says the list is opened for a transfer; it defaults to false if
     * absent.
     */
    public static String EXTRA_IS_CALLED_BY_TRANSFER = "PayeeListActivity.EXTRA_IS_CALLED_BY_TRANSFER";
    public static String EXTRA_SELECTED_ACCOUNT = "PayeeListActivity.EXTRA_SELECTED_ACCOUNT";

    /**
     * Receives the account chosen in the bill list while the activity is resumed.
     */
    @Subscribe
    public void onBillTransferAccountSelected(BillTransferAccountSelectedEvent event) {

        Logger.info(this, "onBillTransferAccountSelected");
        Bundle bundle = new Bundle();
        // The account must be Parcelable to travel back to the caller in the result intent.
        bundle.putParcelable(EXTRA_SELECTED_ACCOUNT, event.getAccount());

        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        // The result must be set before finish so the calling activity gets RESULT_OK and the
        // account.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        Logger.info(this, "Should not see this if not logged in");

        Fragment selectBillFragment = new BillListFragment();

        Bundle bundle = new Bundle();
        // Only this flag is forwarded, not the whole extras bundle.
        bundle.putBoolean(EXTRA_IS_CALLED_BY_TRANSFER, getIntent().getBooleanExtra(EXTRA_IS_CALLED_BY_TRANSFER, false));
        selectBillFragment.setArguments(bundle);

        if (savedInstanceState == null) {
            setInitialFragment(selectBillFragment);
        }

        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(), getResources().getString(R.string.title_activity_bill_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means events posted while the activity is in the background are
        // not delivered here.
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume to pair with the unregister in onPause.
        EventBusHolder.getBus().register(this);
    }

}
