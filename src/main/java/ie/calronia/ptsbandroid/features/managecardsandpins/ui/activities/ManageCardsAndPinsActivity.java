/*
 * Entry screen for managing cards and PINs: when its logged-in create hook runs, it inflates the
 * manage-cards layout and sets up the navigation drawer with the home button in its BACK state.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.activities.LoggedInRedirectActivity;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * Activity for managing bank cards and pins
 */

public final class ManageCardsAndPinsActivity extends LoggedInRedirectActivity {

    @Override
    protected void onLoggedInCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_manage_cards);
        setupDrawerWithHomeButton(PtsbBaseActivity.HomeButtonState.BACK);
    }
}
