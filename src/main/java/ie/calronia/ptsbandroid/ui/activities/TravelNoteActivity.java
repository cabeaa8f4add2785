/*
 * Shows TravelNoteFragment for adding a travel note and ignores the back button while a request is
 * flagged as in progress.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.TravelNoteFragment;

public class TravelNoteActivity extends LoggedInRedirectActivity {

    /**
     * Static, so one flag is shared by every instance and outlives any single activity; it must be
     * set back to false after a request, or back stays disabled.
     */
    public static Boolean mRequestInProgress = false;
    public static Boolean mNoteAdded = false;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        final TravelNoteFragment fragment = TravelNoteFragment.newInstance();

        if (savedInstanceState == null) {
            setInitialFragment(fragment);
        }

        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getResources().getString(R.string.travel_note_nav_title));
    }

    @Override
    public void onBackPressed() {
        // Unboxes the Boolean; while it is true, back presses are swallowed with no feedback.
        if (!mRequestInProgress) {
            super.onBackPressed();
        }
    }
}
