/*
 * Hosts the add-bill-payee form once a registered mobile number is confirmed, forwarding the
 * launching intent's extras to SetupBillPayeeFragment as its arguments. While resumed it listens
 * on the shared event bus for IntResultEvent, the outcome of an ok/cancel dialog, and passes it to
 * the first SetupBillPayeeFragment found in the fragment manager. It also clears focus and hides
 * the keyboard when a tap lands outside the focused text field. The up button returns to the bill
 * list.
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
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.SetupBillPayeeFragment;

public class SetupBillPayeeActivity extends LoggedInBaseActivity {

    /**
     * Not read here; the extras are forwarded whole to the fragment, so it receives this key along
     * with any others.
     */
    public static String EXTRA_IS_CALLED_BY_TRANSFER = "SetupBillPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER";

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // When the check fails no fragment is installed, but the back button and title are still
        // set up below.
        if(checkMobileNumberRegistered()) {

            Fragment fragment = SetupBillPayeeFragment.newInstance();

            if (savedInstanceState == null) {
                // Extras reach the fragment only on a fresh start; on restore, the framework
                // brings back the saved fragment with its earlier arguments.
                fragment.setArguments(getIntent().getExtras());
                setInitialFragment(fragment);
            }
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getResources().getString(R.string.title_activity_add_bill));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, BillListActivity.class);
                // CLEAR_TOP with SINGLE_TOP lets an existing bill list instance in the task be
                // reused instead of stacking a new one above it.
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
                // Raw coordinates are screen-relative, as is the global visible rect, so the test
                // holds wherever the field sits in the layout.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    ViewUtils.hideKeyboard(this);
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view it hit.
        return super.dispatchTouchEvent(event);
    }

    //get the result of the ok/cancel dialog
    @Subscribe
    public void onIntResult(final IntResultEvent event) {
        Logger.log(this, "onOkCancelResult: " + event.getResult());

        for (Fragment f : getSupportFragmentManager().getFragments()) {

            if (f instanceof SetupBillPayeeFragment) {
                SetupBillPayeeFragment frag = (SetupBillPayeeFragment)f;
                frag.handleIntResult(event);
                // Stops at the first match, so only one form fragment receives the result; with
                // none attached, the event is dropped.
                break;
            }
        }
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
