/*
 * Shows the bill list fragment to a logged-in user, with a back button and a title. The fragment
 * is added only on first creation, so a recreated activity keeps the restored one.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.ManageBillListFragment;

public class ManageBillListActivity extends LoggedInRedirectActivity {

    @Override
    protected void onLoggedInCreate(final Bundle savedInstanceState) {
        Logger.debug(this, "Should not see this if not logged in");
        if (savedInstanceState == null) {
            setInitialFragment(new ManageBillListFragment());
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        ViewUtils.setActionBarTitle(getSupportActionBar(), getResources().getString(R.string.title_activity_manage_bill_list));
    }

    /**
     * Pause and resume add nothing to the base class behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
