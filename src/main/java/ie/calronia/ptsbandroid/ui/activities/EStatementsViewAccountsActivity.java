package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.fragments.EStatementsViewAccountsFragment;

/** The eStatements screen: the logged-in user's accounts signed up for eStatements. */
public class EStatementsViewAccountsActivity extends LoggedInRedirectActivity {

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            setInitialFragment(EStatementsViewAccountsFragment.newInstance());
        }
        setTitle(R.string.welcome_menu_estatements);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
