/*
 * Shows AddTravelNoteFragment with a back button and a title taken from the "titleExtra" intent
 * extra, and blocks Back while a request is running.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.AddTravelNoteFragment;

public class AddTravelNoteActivity extends LoggedInBaseActivity {
    /**
     * Static, so the flag is shared by every instance; code that sets it true must reset it, or
     * Back stays blocked.
     */
    public static Boolean mRequestInProgress = false;

    @Override
    public void onBackPressed() {
        // While a request is in progress, Back is ignored.
        if (!mRequestInProgress) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {

        AddTravelNoteFragment mAddTravelNoteFragment = AddTravelNoteFragment.newInstance();

        if (savedInstanceState == null) {
            setInitialFragment(mAddTravelNoteFragment);
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        // A missing "titleExtra" gives a null title.
        ViewUtils.setActionBarTitle(getSupportActionBar(), getIntent().getStringExtra("titleExtra"));
    }

}
