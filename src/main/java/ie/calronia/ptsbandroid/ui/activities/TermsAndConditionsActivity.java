/*
 * Displays terms text passed in the launching intent through TermsAndConditionsFragment and closes
 * with RESULT_OK once a TermsAcceptedEvent arrives on the shared event bus. The subscription runs
 * only between onResume and onPause. The up button navigates to the parent activity in the same
 * task.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.bus.events.TermsAcceptedEvent;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.TermsAndConditionsFragment;

public class TermsAndConditionsActivity extends PtsbBaseActivity {

    public static String EXTRA_TERMS_TEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setInitialFragment(TermsAndConditionsFragment.newInstance(getIntent().getStringExtra(EXTRA_TERMS_TEXT)));
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(),
                getResources().getString(R.string.title_activity_terms_and_conditions));
    }

    @Subscribe
    public void onTermsAccepted(final TermsAcceptedEvent event) {
        // The null intent means the caller gets RESULT_OK with no data, so acceptance is signalled
        // by the result code alone.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // navigateUpFromSameTask goes to the parent declared for this activity rather than
                // an explicit target intent.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
        }
        // Other items are reported as unhandled without calling the superclass.
        return false;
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
