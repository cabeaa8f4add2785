/*
 * Shows the standing order list in a StandingOrderListFragment under a back-style toolbar with its
 * title.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.StandingOrderListFragment;

public class StandingOrderListActivity extends LoggedInRedirectActivity {

    public static String EXTRA_REFRESH_LIST = "StandingOrderListActivity.EXTRA_REFRESH_LIST";

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        final StandingOrderListFragment fragment = new StandingOrderListFragment();

        // The flag is removed before recreate so that the rebuilt activity skips this branch
        // instead of recreating again and again.
        if (getIntent().getBooleanExtra(EXTRA_REFRESH_LIST, false)) {
            Logger.log(this, "refresh list");
            getIntent().removeExtra(EXTRA_REFRESH_LIST);
            recreate();
        }


        // recreate does not stop the rest of this method from running, so on a fresh start the
        // fragment is still installed here.
        if (savedInstanceState == null) {
            setInitialFragment(fragment);
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getResources().getString(R.string.title_activity_standing_order_list));
    }
}
