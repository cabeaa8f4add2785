/*
 * Hosts the account picker: it reads the selection options from the launching intent, hands them
 * to a SelectAccountFragment, and returns the chosen account to the caller. The fragment's choice
 * arrives as an AccountSelectedEvent on the shared event bus. This activity listens to the bus
 * only between onResume and onPause. On receipt it packs the account and the account list into a
 * result intent with RESULT_OK and finishes.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.bus.events.AccountSelectedEvent;
import ie.calronia.ptsbandroid.ui.fragments.SelectAccountFragment;

public class SelectAccountActivity extends LoggedInBaseActivity {

    /**
     * One key serves two roles: the incoming preselected account is read as a String, and the
     * outgoing chosen account is written as a Parcelable, so callers must read the result with the
     * Parcelable getter.
     */
    public static final String EXTRA_SELECTED_ACCOUNT = "SelectAccountActivity.EXTRA_SELECTED_ACCOUNT";
    public static final String EXTRA_IS_SOURCE = "SelectAccountActivity.EXTRA_IS_SOURCE";
    public static final String EXTRA_SERVICE_TYPE = "SelectAccountActivity.EXTRA_SERVICE_TYPE";

    /**
     * Result key for the account list carried on the event; its string value differs from the
     * constant's name, so callers should use the constant rather than a literal.
     */
    public static final String EXTRA_ACCOUNT_LIST = "SelectAccountActivity.EXTRA_ACCOUNT_NAME_LIST";

    public static final String EXTRA_FILTER_MATCH_ACCOUNT = "SelectAccountActivity.EXTRA_FILTER_MATCH_ACCOUNT";

    public static final String ARG_EMPTY_MESSAGE = "SelectAccountActivity.ARG_EMPTY_MESSAGE";

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        Fragment fragment = null;

        String selectedAccount = null;
        boolean isSource = true;
        // These defaults apply when the intent carries no extras at all, so isSource stays true
        // and the service type stays INTERNAL_TRANSFER.
        SelectAccountFragment.ServiceType serviceType = SelectAccountFragment.ServiceType.INTERNAL_TRANSFER;
        String filterAccounts = null;
        String filterMatchAccount = null;
        String emptyMessage = null;

        if (getIntent().getExtras() != null) {
            selectedAccount = getIntent().getExtras().getString(EXTRA_SELECTED_ACCOUNT, null);
            isSource = getIntent().getExtras().getBoolean(EXTRA_IS_SOURCE, true);
            // Unlike the other reads, this one has no fallback argument, so the value passed on is
            // whatever the bundle holds for the key.
            serviceType = (SelectAccountFragment.ServiceType) getIntent().getExtras().getSerializable(EXTRA_SERVICE_TYPE);
            filterMatchAccount = getIntent().getExtras().getString(EXTRA_FILTER_MATCH_ACCOUNT, null);
            emptyMessage = getIntent().getExtras().getString(ARG_EMPTY_MESSAGE, null);
        }

        // The fragment is built on every create but installed only when there is no saved state;
        // the first argument is fixed to false and filterAccounts is still null at this point.
        fragment = SelectAccountFragment.newInstance(false, isSource, selectedAccount, serviceType,
                                                filterAccounts, filterMatchAccount, emptyMessage);

        if (savedInstanceState == null) {
            setInitialFragment(fragment);
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }

    @Subscribe
    public void onAccountSelected(final AccountSelectedEvent accountSelectedEvent) {
        Logger.log(this, "Account Selected:" + accountSelectedEvent.getAccount().getName());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SELECTED_ACCOUNT, accountSelectedEvent.getAccount());
        bundle.putSerializable(EXTRA_ACCOUNT_LIST, accountSelectedEvent.getAccountList());

        intent.putExtras(bundle);
        // The bundle rides on a bare Intent with RESULT_OK, so the caller's onActivityResult
        // receives both keys, and finishing right away returns control to it.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar up arrow behaves like back, so this path ends without calling
                // setResult here.
                onBackPressed();
                return true;
            }
        }
        // Other menu items are reported as unhandled without consulting the superclass.
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, limiting the subscription to the time the
        // activity is in the foreground.
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
    }
}
