/*
 * Hosts the third-party payee setup form, installed only once a registered mobile number is
 * confirmed, with the launching intent's extras passed to SetupThirdPartyPayeeFragment as its
 * arguments. The up button returns to the payee list. A tap outside the focused text field clears
 * its focus and hides the keyboard. The activity registers on the shared event bus while resumed
 * but declares no subscriber methods of its own.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.SetupThirdPartyPayeeFragment;

public class SetupThirdPartyPayeeActivity extends LoggedInRedirectActivity {

    //extras
    public static String EXTRA_IS_CALLED_BY_TRANSFER = "SetupThirdPartyPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER";
    /**
     * Like the key above, this is not read here; it reaches the fragment only through the
     * forwarded extras.
     */
    public static String EXTRA_SELECTED_FROM_ACCOUNT = "SetupThirdPartyPayeeActivity.EXTRA_SELECTED_FROM_ACCOUNT";

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // A failed check leaves no fragment installed, though the back button and title are still
        // set.
        if(checkMobileNumberRegistered()) {
            Fragment fragment = SetupThirdPartyPayeeFragment.newInstance();
            if (savedInstanceState == null) {
                fragment.setArguments(getIntent().getExtras());
                setInitialFragment(fragment);
            }
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getResources().getString(R.string.title_activity_setup_third_party_payee));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, PayeeListActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing payee list instance in the task
                // rather than creating another on top.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //if a touch lands outside the focused text field, clear its focus and hide the keyboard
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Both sides use screen coordinates, so taps on the field itself keep the keyboard
                // open.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    ViewUtils.hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
    }
}
