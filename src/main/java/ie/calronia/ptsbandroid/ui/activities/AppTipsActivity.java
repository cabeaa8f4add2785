/*
 * Shows app tips, either a menu or one tip's content. A valid tip id in EXTRA_TIP_TO_SHOW opens
 * that tip directly; otherwise the menu is shown. Clicking a tip replaces the menu with its
 * content on the back stack, and a flag tells onBackPressed to pop back to the menu instead of
 * leaving.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.AppTipsContentFragment;
import ie.calronia.ptsbandroid.ui.fragments.AppTipsMenuFragment;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

public class AppTipsActivity extends PtsbBaseActivity {

    public final static String EXTRA_TIP_TO_SHOW = "extra_tip_to_show";
    /**
     * True only after onTipClick pushes a content fragment. A tip opened straight from the intent
     * leaves it false, so Back closes the activity.
     */
    private boolean mIsContentScreenDisplayed;

    @Override
    public void onBackPressed() {
        // Pops the content fragment pushed by onTipClick and returns to the menu.
        if (mIsContentScreenDisplayed) {
            getSupportFragmentManager().popBackStack();
            mIsContentScreenDisplayed = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PtsbBaseFragment fragment = null;

        if (getIntent() != null && getIntent().hasExtra(EXTRA_TIP_TO_SHOW)) {
            // The default −1 counts as no tip. For example, 3 opens tip 3, while a missing extra
            // or −1 falls back to the menu.
            int tipId = getIntent().getIntExtra(EXTRA_TIP_TO_SHOW, -1);
            if (tipId > -1) {
                fragment = AppTipsContentFragment.newInstance(tipId);
            }
        }
        if (fragment == null) {
            fragment = AppTipsMenuFragment.newInstance();
        }


        // On recreation the fragment manager restores the fragment, and the chosen one is
        // discarded.
        if (savedInstanceState == null) {
            setInitialFragment(fragment);
            mIsContentScreenDisplayed = false;
        }

        setupDrawerWithHomeButton(HomeButtonState.BACK);
        ViewUtils.setActionBarTitle(getSupportActionBar(), getString(R.string.title_activity_app_tips));
    }

    /**
     * The tip's index picks the content to show. Setting the flag first makes the next Back pop
     * instead of finishing.
     */
    public void onTipClick(AppTipsMenuFragment.Tip tip) {
        mIsContentScreenDisplayed = true;
        Fragment appTipsContentFragment = AppTipsContentFragment.newInstance(tip.index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, appTipsContentFragment);
        // Adding to the back stack lets popBackStack restore the menu fragment.
        transaction.addToBackStack(appTipsContentFragment.toString());
        transaction.commit();
    }
}
