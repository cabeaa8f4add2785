/*
 * Presents the tools menu as a SimpleMenuFragment built from a string-array of labels. The
 * adapter's listener interface calls onMenuItemClicked with the tapped row position, which routes
 * to the matching screen. Positions are fixed: row 0 logs an analytics button event and opens the
 * branch locator map, and row 1 opens the FX calculator. Each resume registers on the event bus
 * and logs a screen view.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.adapters.ThreeLineListAdapter;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.SimpleMenuFragment;

public class ToolsAndCalculatorsActivity extends PtsbBaseActivity
                                            implements ThreeLineListAdapter.OnMenuItemClickListener {

    /**
     * These positions must follow the order of entries in the labels array; reordering that array
     * alone would open the wrong screen.
     */
    private static final int POSITION_BRANCH_LOCATOR = 0;
    private static final int POSITION_FX_CALCULATOR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SimpleMenuFragment fragment = SimpleMenuFragment
                                                .newInstance(R.array.tools_and_calculators_menu_labels, -1, -1, false);

        if (savedInstanceState == null) {
            setInitialFragment(fragment);
        }
        setupDrawerWithHomeButton(HomeButtonState.BACK);

        ViewUtils.setActionBarTitle(getSupportActionBar(), getResources().getString(R.string.drawer_tools));

    }

    @Override
    public void onMenuItemClicked(int position) {
        // Stays null for any position other than 0 or 1, in which case nothing is started.
        Class target = null;
        final Bundle bundle = new Bundle();

        switch (position) {

            // branch locator
            case POSITION_BRANCH_LOCATOR: {
                AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_branch_locator_button),
                                            getString(R.string.analytics_placement_centre_left));
                target = BranchLocatorMapActivity.class;
                // The key is a literal rather than a constant, so it must match what the map
                // screen reads; the value names the screen that launched it.
                bundle.putString("BranchLocatorMapActivity.EXTRA_CALLING_ACTIVITY_NAME", ToolsAndCalculatorsActivity.class.getName());
                break;
            }
            case POSITION_FX_CALCULATOR: {
                target = FxCalculatorActivity.class;
                break;
            }
        }

        // navigate to target activity (if it exists)
        if (target != null) {
            final Intent intent = new Intent(this, target);
            // For the calculator the bundle is empty, so only the branch locator gets an extra.
            intent.putExtras(bundle);
            startActivity(intent);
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

        // Tracking sits in onResume, so returning from either tool logs the menu screen again.
        AnalyticsTracker.getInstance().trackScreen(
                getString(R.string.analytics_tools_index),
                getString(R.string.analytics_section_tools),
                getString(R.string.analytics_contenttype_tools),
                getString(R.string.analytics_categorylevel1_tools)
        );
    }

}
