/*
 * Runs the home screen: it shows MainFragment, keeps the state of the home shortcut grid and
 * reports messaging and session data. The shortcut order is read from shared preferences as
 * "index_#name" strings and rebuilt into mShortcutOrder. populateListOfShortcutsItems then splits
 * it into visible items, hidden items and one manage item taken from the last slot. Edits from the
 * grid arrive as bus events or direct calls, change mMenuItems and mHiddenMenuItems, and are
 * written back by updateShortcutPreferences, so the lists must be built in onCreate before any
 * edit runs. Bus subscribers receive events only between onResume and onPause.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import butterknife.BindString;

import com.ca.mas.foundation.MASDevice;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;
import com.swrve.sdk.SwrveSDKBase;
import com.swrve.sdk.messaging.SwrveOrientation;

import ie.calronia.api.service.APIService;
import core.shared.network.api.DeviceRegistrar;
import app.events.bus.EventBusHolder;

import icepick.Icepick;
import icepick.State;

import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.adapters.GridAdapter;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;
import ie.calronia.ptsbandroid.models.events.RemoveItemEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutOrderChangedEvent;
import ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository;
import ie.calronia.ptsbandroid.ui.activities.sca.ScaConsentInfoLoadingActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;
import ie.calronia.ptsbandroid.ui.fragments.MainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends PtsbBaseActivity {

    /**
     * Boolean intent extra that, when true in onNewIntent, sends the user to LoginActivity.
     */
    public static final String ARG_LOGIN_REDIRECT = "login_redirect";

    /**
     * Request code handed to DeviceRegistrar.registerDevice in onCreate.
     */
    private static final int REQUEST_CODE_REGISTER_DEVICE = 1964;

    /**
     * Application instance captured once at class load; its shortcut preferences hold the stored
     * order.
     */
    private static final PtsbApplication APP = PtsbApplication.getInstance();

    /**
     * Key of the string set that holds the shortcut order.
     */
    private static final String SHORTCUTS_ORDER_PREF_KEY = ":_ShortcutsOrderPrefKey_:";

    /**
     * Separates the position from the name in each stored entry, as in "3_#Name"; String.split
     * reads it as a regex, which matches it literally because it has no special characters.
     */
    public static final String SHORTCUT_DIVIDER_SYMBOL = "_#";

    /**
     * VERSION_KEY in the file VERSION_SHARED_PREFERENCES holds the last version name seen by
     * getSessionType.
     */
    private static final String VERSION_KEY = ":_VERSION_KEY_:";
    private static final String VERSION_SHARED_PREFERENCES = ":_VERSION_SHARED_PREFERENCES_:";

    @BindString(R.string.welcome_menu_travel_note)
    String mTravelNoteIconString;

    @BindString(R.string.welcome_menu_credit_card)
    String mCreditCardIconString;

    @BindString(R.string.welcome_menu_password_reset)
    String mPasswordResetIconString;

    @BindString(R.string.welcome_menu_overdraft)
    String mOverdraftIconString;

    @BindString(R.string.welcome_menu_manage_cards)
    String mManageCardsAndPinsString;

    @BindString(R.string.welcome_menu_settings_and_security)
    String mSettingsSecurityIconString;

    @BindString(R.string.swrve_event_first_run)
    String mSwrveFirstRunEvent;

    @BindString(R.string.swrve_event_after_update)
    String mSwrveUpgradeEvent;

    @BindString(R.string.swrve_property_products_upgrades_offers)
    String mSwrvePropertyOffers;

    @BindString(R.string.swrve_property_app_updates)
    String mSwrvePropertyUpdates;

    @BindString(R.string.swrve_property_feedback)
    String mSwrvePropertyFeedback;

    private static final String VERSION_THREE_MIGRATION_PREF_KEY = "_VersionThreeMigration_";
    private static final String VERSION_THREE_ONE_MIGRATION_PREF_KEY = "_VersionThreeOneMigration_";

    /**
     * Shortcut names in display order; the last entry is the manage item and the rest are visible
     * shortcuts. Being a set, it collapses duplicates.
     */
    private Set<String> mShortcutOrder;
    /**
     * Visible shortcuts in grid order, with the manage item left out.
     */
    private List<HiddenMenuItem> mMenuItems;
    /**
     * Repository items absent from mShortcutOrder, kept in repository order.
     */
    private ArrayList<HiddenMenuItem> mHiddenMenuItems;
    private HiddenMenuItem mManageItem;

    @State
    public boolean mIsOnEditShortcutsMode = false;

    @State
    int onboardingCurrentPage = -1;

    @State
    boolean firstLaunchDismissed = false;


    /**
     * Loads the stored order, or the default when none is stored, then builds the item lists. Only
     * a stored order that the icon migration changed is written back; a default order stays
     * unstored, so the next call starts from the default again.
     */
    private void initShortcutPreferences() {
        boolean shouldUpdateSharedPreferences = false;
        // Get shortcut order from preferences, potentially null
        mShortcutOrder = APP.getShortcutPreferences().getStringSet(SHORTCUTS_ORDER_PREF_KEY, null);
        // Set to default if no preferences are set
        if (mShortcutOrder == null) {
            resetShortcutOrder();
        } else {
            cleanOrder();
            shouldUpdateSharedPreferences = checkIsIconMigrationNeeded();
        }
        populateListOfShortcutsItems();

        if (shouldUpdateSharedPreferences) {
            updateShortcutPreferences();
        }
    }

    /**
     * Inserts labels added to the menu later into an existing order, each at most once per
     * install. On phones only the manage cards label is checked, with target index 6. When the
     * list has 7 or fewer entries the index clamps to size-1, so the label lands just before the
     * last entry, the manage item: with 5 entries it goes in at index 4, with 10 at index 6.
     * Rebuilding as a LinkedHashSet keeps the order and drops duplicates.
     */
    private boolean checkIsIconMigrationNeeded() {
        List<String> iconsToUpdate = new ArrayList<String>();
        List<Integer> indexOfIcons = new ArrayList<Integer>();

        // Add here any icons names and their index
        if (!isTablet) {
            iconsToUpdate.add(mManageCardsAndPinsString);
            indexOfIcons.add(Integer.valueOf(6));
        }

        boolean shouldUpdateSharedPreferences = false;
        List<String> shortcutOrderList = new ArrayList<String>(mShortcutOrder);
        for (int i = 0; i < iconsToUpdate.size(); i++) {
            String stringIcon = iconsToUpdate.get(i);
            int visibleIndex = indexOfIcons.get(i);
            // Called before the size check, so the once-only flag is saved even when nothing is
            // inserted.
            Boolean migrationNeed = shouldUpgradeIconsForIcon(stringIcon);

            if (shortcutOrderList.size() <= visibleIndex + 1) {
                visibleIndex = shortcutOrderList.size() - 1;
            }

            if (migrationNeed) {
                shortcutOrderList.add(visibleIndex, stringIcon);
                shouldUpdateSharedPreferences = true;
            }
        }
        mShortcutOrder = new LinkedHashSet<String>(shortcutOrderList);
        return shouldUpdateSharedPreferences;
    }

    /**
     * Returns true only on the first run for a label, and only when the label is not already in
     * mShortcutOrder. The preference file and key come from the label with its spaces removed and
     * its first letter lowered: a label "Foo Bar" gives the file "fooBarUpdateSharedPreferences"
     * and the key "fooBarUpgrade". The flag is saved before the membership check, so a label that
     * is already present is never inserted later.
     */
    private Boolean shouldUpgradeIconsForIcon(String stringIcon) {
        String sharedPreference = stringIcon.replace(" ", "");
        sharedPreference = sharedPreference.substring(0, 1).toLowerCase() + sharedPreference.substring(1);
        final String PREFS_NAME = sharedPreference + "UpdateSharedPreferences";
        final String UPGRADE = sharedPreference + "Upgrade";

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (Boolean.valueOf(settings.getBoolean(UPGRADE, false))) {
            return false;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(UPGRADE, true);
        editor.apply();

        for (String value : mShortcutOrder) {
            if (value.equals(stringIcon)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when mShortcutOrder matches the pre3_welcome_default_order_menu_labels array in
     * length and at each position.
     */
    private boolean checkShortcutsOnPreV3DefaultOrder() {
        List<String> defaultPreV3Order = Arrays.asList(PtsbApplication.getInstance()
                                                                       .getResources()
                                                                       .getStringArray(R.array.pre3_welcome_default_order_menu_labels));
        if (mShortcutOrder.size() != defaultPreV3Order.size()) {
            return false;
        }
        int i = 0;
        for (String item : mShortcutOrder) {
            if (defaultPreV3Order.get(i) == null || !item.equals(defaultPreV3Order.get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Kind of launch, worked out by getSessionType from the stored version name.
     */
    enum AppSessionType {
        NORMAL,
        FIRST_RUN,
        UPGRADE
    }

    /**
     * True when the visible shortcuts match the default order, position by position, up to but not
     * including its last entry. The size check subtracts one because that last entry becomes the
     * manage item, which mMenuItems leaves out.
     */
    public boolean checkShortcutsOnDefaultOrder() {
        if (mMenuItems.size() != MenuItemRepository.getDefaultOrder().size() - 1) {
            return false;
        }
        int i = 0;
        // Check that every visible shortcut is at its default position
        for (HiddenMenuItem item : mMenuItems) {
            if (MenuItemRepository.getDefaultOrder().get(i) == null || !item.getName()
                                                                 .equals(MenuItemRepository.getDefaultOrder()
                                                                                           .get(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Rebuilds the order from the stored "index_#name" entries
     */
    private void cleanOrder() {
        // Each entry's number is its array index, so the stored indexes must run from 0 to size-1
        // with no gaps; for {"1_#B", "0_#A"} the result is [A, B].
        String[] fullOrder = new String[mShortcutOrder.size()];
        for (String line : mShortcutOrder) {
            String[] elements = line.split(MainActivity.SHORTCUT_DIVIDER_SYMBOL);
            fullOrder[Integer.parseInt(elements[0])] = elements[1];
        }

        List<String> cleanedFullOrder = Arrays.asList(fullOrder);
        mShortcutOrder = new LinkedHashSet<String>(cleanedFullOrder);
    }

    /**
     * Reads the stored version name and replaces it with the current one before comparing, so each
     * version change is reported once. With nothing stored, the default "0" gives FIRST_RUN; a
     * different name gives UPGRADE; the same name gives NORMAL.
     */
    private AppSessionType getSessionType() {
        SharedPreferences prefs = getSharedPreferences(VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // "0" when no version has been stored yet
        String prevVersion = prefs.getString(VERSION_KEY, "0");

        String newVersion = getVersion();

        // Overwrite the previous version number
        prefs.edit()
             .putString(VERSION_KEY, newVersion)
             .apply();

        if (prevVersion.equals("0")) {
            return AppSessionType.FIRST_RUN;
        } else if (!newVersion.equals(prevVersion)) {
            return AppSessionType.UPGRADE; // App was previously installed, but is a different version
        } else {
            return AppSessionType.NORMAL; // App was previously installed, and this is the same version
        }
    }

    /**
     * Returns the versionName of this package, or "" if the lookup throws.
     */
    private String getVersion() {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                                                       .getPackageInfo(getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            Logger.error("", "Couldn't get app version from PackageManager.", e);
        }
        return "";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState, R.layout.activity_main);

        Icepick.restoreInstanceState(this, savedInstanceState);

        // An intent flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this instance before any of the
        // setup below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        // show the main fragment on first creation
        if (savedInstanceState == null) {
            setInitialFragment(new MainFragment());
        }

        setupDrawerWithHomeButton(HomeButtonState.DRAWER);

        // Each messaging preference gets a default only when it is absent, so a choice the user
        // saved survives: offers off, updates and feedback on.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("message_pref_offers")) {
            editor.putBoolean("message_pref_offers", false);
        }
        if (!preferences.contains("message_pref_updates")) {
            editor.putBoolean("message_pref_updates", true);
        }
        if (!preferences.contains("message_pref_feedback")) {
            editor.putBoolean("message_pref_feedback", true);
        }
        editor.apply();

        // The three preferences are sent as "true" or "false" strings under property names taken
        // from resources.
        Map<String, String> messagingAttributes = new HashMap<String, String>();
        messagingAttributes.put(mSwrvePropertyOffers, String.valueOf(preferences.getBoolean("message_pref_offers", false)));
        messagingAttributes.put(mSwrvePropertyUpdates, String.valueOf(preferences.getBoolean("message_pref_updates", true)));
        messagingAttributes.put(mSwrvePropertyFeedback, String.valueOf(preferences.getBoolean("message_pref_feedback", true)));
        SwrveSDKBase.userUpdate(messagingAttributes);
        SwrveSDKBase.setOrientation(SwrveOrientation.Portrait);

        initShortcutPreferences();

        // After one second, on the Timer's background thread, sends a first-run or upgrade event
        // and then flushes the queued events; a NORMAL session only flushes. getSessionType also
        // stores the current version at this point.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Get session type
                switch (getSessionType()) {
                    case UPGRADE:
                        SwrveSDKBase.event(mSwrveUpgradeEvent);
                        break;
                    case FIRST_RUN:
                        SwrveSDKBase.event(mSwrveFirstRunEvent);
                        break;
                }

                SwrveSDKBase.sendQueuedEvents();
            }
        }, 1000);

        com.google.firebase.messaging.FirebaseMessaging.getInstance()
                                                       .setAutoInitEnabled(true);

        // The device is registered again only when the MAS device is already registered; the
        // platform is "tablet" or "mobile" and the id is the device's ANDROID_ID.
        if (MASDevice.getCurrentDevice().isRegistered()) {

            String platform = isTablet() ? "tablet" : "mobile";
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            DeviceRegistrar.registerDevice(getUserCardNumber(), platform, deviceId, getDefaultLocale(), REQUEST_CODE_REGISTER_DEVICE);

        }
    }

    /**
     * Handles an intent delivered to the running instance. It shows any ErrorData, opens login
     * when ARG_LOGIN_REDIRECT is set, and opens the consent loading screen when a signedPayload
     * extra is present. getIntent() is not replaced here, so onResume keeps reading the intent
     * this activity was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ErrorData errorData = intent.getParcelableExtra("error_data");
        if (errorData != null) {
            showError(errorData);
        }

        // logged out while at home page due to inactivity
        if (intent.getBooleanExtra(ARG_LOGIN_REDIRECT, false)) {
            Logger.debug(this, "***loginRedirect from Main");
            // Login opens with FLAG_ACTIVITY_CLEAR_TOP and carries over the caller's
            // calling_activity_name extra.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.putExtra("calling_activity_name", intent.getExtras()
                                                                  .getString("calling_activity_name"));
            startActivity(loginIntent);
        }

        if (intent.getExtras() != null && !intent.getExtras()
                                                 .isEmpty() && intent.getExtras()
                                                                     .containsKey("signedPayload")) {
            goToScaLoadingScreen(intent);
        }

    }

    /**
     * Passes only the signedPayload string on to ScaConsentInfoLoadingActivity.
     */
    private void goToScaLoadingScreen(Intent intent) {
        Intent i = new Intent(this, ScaConsentInfoLoadingActivity.class);
        i.putExtra("signedPayload", intent.getExtras()
                                          .getString("signedPayload"));
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset the prelaunch check flag
        mPrelaunchCheckerRequestInProgress = false;
        // Pairs with the register call in onResume, so the @Subscribe methods receive events only
        // while the activity is resumed.
        EventBusHolder.getBus()
                      .unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a home page event and the current logged-in state on every resume.
        SwrveSDKBase.event(getString(R.string.swrve_event_home_page));
        Map<String, String> messagingAttributes = new HashMap<String, String>();
        messagingAttributes.put(getString(R.string.swrve_property_logged_in), Boolean.toString(APIService.isLoggedIn()));
        SwrveSDKBase.userUpdate(messagingAttributes);

        EventBusHolder.getBus()
                      .register(this);

        if (getIntent().getExtras() != null && !getIntent().getExtras()
                                                           .isEmpty() && getIntent().getExtras()
                                                                                    .containsKey("signedPayload")) {
            goToScaLoadingScreen(getIntent());
            // The extra is removed after launching, so a later resume does not open the screen
            // again.
            getIntent().removeExtra("signedPayload");
        }

        // Show a dialog when the app was restarted after running out of memory
        if (getIntent().getExtras() != null && !getIntent().getExtras()
                                                           .isEmpty() && getIntent().getExtras()
                                                                                    .containsKey("ca_oom_crash")) {
            // Shown only once because the ca_oom_crash extra is removed right after; an analytics
            // event also records it, and any analytics failure is only printed.
            AlertErrorDialog.newInstance(null, getString(R.string.account_application_error_device_memory_title), getString(R.string.account_application_error_device_memory_message))
                            .show(getSupportFragmentManager(), "oom");
            getIntent().removeExtra("ca_oom_crash");
            try {
                HashMap<AnalyticsTracker.ParamKey, String> params = new HashMap<AnalyticsTracker.ParamKey, String>();
                AnalyticsTracker.INSTANCE.init(PtsbApplication.getInstance()
                                                           .getBaseContext());
                params.put(AnalyticsTracker.ParamKey.CA_ALERT, getString(R.string.param_val_ca_alert_device_memory_low));
                AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.AnalyticsEvent.CA_APPLICATION, params);
            } catch (Exception e) {
                // Not able to send Analytics
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(this, "onConfigurationChanged()");
    }

    /**
     * Replaces the whole shortcut preference file. Visible items take indexes 0..n-1 and the
     * manage item takes n, the last slot. A null item is skipped and takes no index.
     */
    public void updateShortcutPreferences() {
        SharedPreferences.Editor editor = APP.getShortcutPreferences()
                                             .edit();
        editor.clear(); // Get rid of old saved items

        List<String> items = new ArrayList<String>();
        int i = 0;
        for (HiddenMenuItem item : mMenuItems) {
            if (item != null) {
                // Entries take the "index_#name" form that cleanOrder parses; the index carries
                // the order because a stored string set need not keep its insertion order.
                items.add(i + SHORTCUT_DIVIDER_SYMBOL + item.getName());
                i++;
            }
        }
        if (mManageItem != null) {
            items.add(i + SHORTCUT_DIVIDER_SYMBOL + mManageItem.getName());
        }

        Set<String> customisableItemsSet = new LinkedHashSet<String>(items);
        editor.putStringSet(SHORTCUTS_ORDER_PREF_KEY, customisableItemsSet);
        editor.apply();
    }

    /**
     * Reloads the repository and copies each listed item's current icon onto it. Every name in the
     * visible and hidden lists must still be found in the reloaded repository.
     */
    public void updatedWelcomeItems() {
        MenuItemRepository.reload();

        // Refresh each item's icon from the repository
        for (HiddenMenuItem item : mMenuItems) {
            item.setIcon(MenuItemRepository.getItem(item.getName())
                                                  .getIcon());
        }

        for (HiddenMenuItem item : mHiddenMenuItems) {
            item.setIcon(MenuItemRepository.getItem(item.getName())
                                                  .getIcon());
        }
    }

    /**
     * Returns the activity's own list rather than a copy.
     */
    public List<HiddenMenuItem> getHiddenMenuItems() {
        return mHiddenMenuItems;
    }

    public List<HiddenMenuItem> getVisibleMenuItems() {
        return mMenuItems;
    }

    public HiddenMenuItem getManageItem() {
        return mManageItem;
    }

    public boolean getIsOnEditShortcutsMode() {
        return mIsOnEditShortcutsMode;
    }

    public void setIsOnEditShortcutsMode(boolean isOnEditShortcutsMode) {
        mIsOnEditShortcutsMode = isOnEditShortcutsMode;
    }

    /**
     * Replaces the visible list with the grid's new order and stores it; the manage item keeps the
     * last slot.
     */
    @Subscribe
    public void updateShortcutMenuOrder(final ShortcutOrderChangedEvent event) {
        mMenuItems.clear();
        for (GridAdapter.ShortcutItem item : event.getItems()) {
            mMenuItems.add(item.shortcut);
        }
        updateShortcutPreferences();
    }

    @Subscribe
    public void deleteItemFromVisible(final RemoveItemEvent event) {
        // An event without an item is ignored.
        if (event.getItem() != null) {
            removeItemFromVisible(event.getItem().shortcut);
        }
    }

    /**
     * Keeps the hidden list in repository order by inserting before the first hidden item with a
     * higher position. For example, hidden positions [2, 5, 9] and removed position 7 give index
     * 2. If no position is higher, or the list is empty, or the position is negative, the item
     * goes to the end.
     */
    public void removeItemFromVisible(HiddenMenuItem hiddenMenuItem) {
        mMenuItems.remove(hiddenMenuItem);
        int indexToAddAt = mHiddenMenuItems.size();
        if (!mHiddenMenuItems.isEmpty()) {
            int position = MenuItemRepository.getPosition(hiddenMenuItem.getName());
            if (position >= 0) {
                for (int i = 0; i < mHiddenMenuItems.size(); i++) {
                    if (position < MenuItemRepository.getPosition(mHiddenMenuItems.get(i).getName())) {
                        indexToAddAt = i;
                        break;
                    }
                }
            }
        }
        mHiddenMenuItems.add(indexToAddAt, hiddenMenuItem);
        // The new order is stored at once and reported as a remove-icon event.
        updateShortcutPreferences();
        SwrveSDKBase.event(getString(R.string.swrve_event_home_page_remove_icon));
    }

    /**
     * Moves an item to the end of the visible list, then stores the order and reports an add-icon
     * event.
     */
    public void removeItemFromHidden(HiddenMenuItem hiddenMenuItem) {
        mHiddenMenuItems.remove(hiddenMenuItem);
        mMenuItems.add(hiddenMenuItem);
        updateShortcutPreferences();
        SwrveSDKBase.event(getString(R.string.swrve_event_home_page_add_icon));
    }

    /**
     * Returns to the default order with the icon migration applied, clears the stored order and
     * rebuilds the lists. Nothing is written back, so initShortcutPreferences also starts from the
     * default until a later change is stored.
     */
    public void resetShortcutPreferences() {
        if (mMenuItems != null && !mMenuItems.isEmpty()) {
            List<String> items = new ArrayList<String>();
            for (HiddenMenuItem item : mMenuItems) {
                items.add(item.getName());
            }
        }
        resetShortcutOrder();

        // Edit and clear preferences so the set orders get reset
        SharedPreferences.Editor editor = APP.getShortcutPreferences()
                                             .edit();
        editor.clear(); // Get rid of old saved items
        editor.apply();
        populateListOfShortcutsItems();
    }

    /**
     * Takes the default order from the repository; the migration result is ignored because a
     * default order is not written here.
     */
    private void resetShortcutOrder() {
        mShortcutOrder = new LinkedHashSet<String>(MenuItemRepository.getDefaultOrder());
        checkIsIconMigrationNeeded();
    }

    /**
     * Rebuilds all three item holders from mShortcutOrder: the order [A, B, C, M] gives the
     * visible items [A, B, C] and the manage item M. Hidden items are the repository names missing
     * from the order, in getAllItemNames order. A last-slot name the repository lacks leaves
     * mManageItem null.
     */
    private void populateListOfShortcutsItems() {
        mMenuItems = new ArrayList<HiddenMenuItem>();
        mHiddenMenuItems = new ArrayList<HiddenMenuItem>();

        int shortcutId = 0;
        // An empty order gives -1, so the loop reads nothing and mManageItem keeps its previous
        // value.
        int lastId = mShortcutOrder.size() - 1;

        for (String itemName : mShortcutOrder) {
            // The last item is the manage item, the others are visible shortcuts; a name the
            // repository no longer has is left out
            HiddenMenuItem item = MenuItemRepository.getItem(itemName);
            if (shortcutId == lastId) {
                mManageItem = item;
            } else if (item != null) {
                mMenuItems.add(item);
            }
            shortcutId++;
        }

        // Loop over remaining values
        for (String itemName : MenuItemRepository.getAllItemNames()) {
            if (!mShortcutOrder.contains(itemName)) {
                mHiddenMenuItems.add(MenuItemRepository.getItem(itemName));
            }
        }
    }

}
