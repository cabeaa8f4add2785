/*
 * Shows AccountListFragment with a back button and the account-list title, for a logged-in user
 * only.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.AccountListFragment;

public class AccountListActivity extends LoggedInRedirectActivity {

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        Logger.info(this, "Should not see this if not logged in");

        // Added only on first creation, so a recreated activity keeps the restored fragment
        // instead of stacking a second list.
        if (savedInstanceState == null) {
            setInitialFragment(new AccountListFragment());
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        // The title is set on every create, including recreation, since it is not part of the
        // fragment state.
        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getString(R.string.title_activity_account_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
