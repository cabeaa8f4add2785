/*
 * Fills MainActivity's @BindString fields from the string resources of the source view's context.
 * The one-argument constructor uses the window's decor view as the source. The superclass binding
 * runs first, and then each of the eleven string fields is set once.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.nearform.ptsb.R;

public class MainActivity_ViewBinding extends PtsbBaseActivity_ViewBinding {

    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        super(target, source);
        // Resources come from the source view's context, so that context's configuration decides
        // which localized strings are used.
        Context context = source.getContext();
        Resources res = context.getResources();

        target.mSwrvePropertyOffers = res.getString(R.string.swrve_property_products_upgrades_offers);
        target.mSwrvePropertyUpdates = res.getString(R.string.swrve_property_app_updates);
        target.mSwrvePropertyFeedback = res.getString(R.string.swrve_property_feedback);

        target.mTravelNoteIconString = res.getString(R.string.welcome_menu_travel_note);
        target.mCreditCardIconString = res.getString(R.string.welcome_menu_credit_card);
        target.mPasswordResetIconString = res.getString(R.string.welcome_menu_password_reset);
        target.mOverdraftIconString = res.getString(R.string.welcome_menu_overdraft);
        target.mManageCardsAndPinsString = res.getString(R.string.welcome_menu_manage_cards);
        target.mSettingsSecurityIconString = res.getString(R.string.welcome_menu_settings_and_security);
        target.mSwrveFirstRunEvent = res.getString(R.string.swrve_event_first_run);
        target.mSwrveUpgradeEvent = res.getString(R.string.swrve_event_after_update);
    }
}
