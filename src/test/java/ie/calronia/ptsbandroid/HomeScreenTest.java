/*
 * Drives MainActivity as the launcher intent starts it and checks the home screen's welcome banner
 * and shortcut grid. The tests cover the default shortcuts, a tap opening the branch locator, and
 * edit mode with delete, move and reset. They also cover migrations of a stored older shortcut
 * order, the order of hidden shortcuts, and the logged-in banner's top text. launch records every
 * controller it builds so close and tearDown can destroy them, and tearDown also clears the
 * shortcut preferences so a stored or edited order does not reach the next test. Stored orders are
 * written to the same preferences MainActivity reads, found by reflection on its static APP field.
 */
package ie.calronia.ptsbandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;
import ie.calronia.ptsbandroid.models.events.BottomMenuActionEvent;
import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen as the app's start launches it: banner, shortcut grid, edit mode, taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Every controller launch() built, in order; close looks activities up here and tearDown
     * destroys any still alive.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // Lets a second of posted work run so the grid and banner are in place before the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    private void close(MainActivity activity) {
        for (ActivityController<MainActivity> controller : started) {
            // Matches by identity, so only the controller that built this activity is taken
            // through pause, stop and destroy.
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            // Activities close already took down are skipped, so no controller is destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // commit writes synchronously, so the next test's launch finds no stored order.
        shortcutPreferences().edit().clear().commit(); // they outlive the test's application
    }

    /**
     * Keeps list order, so assertions on the result compare order as well as content.
     */
    private static List<String> names(List<HiddenMenuItem> items) {
        List<String> names = new ArrayList<>();
        for (HiddenMenuItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    /** Stores the shortcut order as "index_#name" entries where MainActivity reads it. */
    private static void storeOrder(List<String> order) {
        // A set keeps no order, so each entry carries its index before the divider; for example an
        // order of A then B stores 0 plus the divider plus A, and 1 plus the divider plus B.
        HashSet<String> stored = new HashSet<>();
        for (int i = 0; i < order.size(); i++) {
            stored.add(i + MainActivity.SHORTCUT_DIVIDER_SYMBOL + order.get(i));
        }
        // The key must be the one MainActivity reads the stored order from; commit has written it
        // before launch() runs.
        shortcutPreferences().edit().putStringSet(":_ShortcutsOrderPrefKey_:", stored).commit();
    }

    /** MainActivity keeps the application it found when its class loaded, an earlier test's: its shortcut preferences. */
    private static SharedPreferences shortcutPreferences() {
        try {
            // Reads a static field, hence the null target; a missing field or failed access
            // becomes an AssertionError that fails the test.
            java.lang.reflect.Field app = MainActivity.class.getDeclaredField("APP");
            app.setAccessible(true);
            return ((PtsbApplication) app.get(null)).getShortcutPreferences();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolves string resources in argument order, so the result can be compared element by
     * element with shortcut names.
     */
    private static List<String> strings(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return out;
    }

    @Test
    public void homeShowsWelcomeBannerAndDefaultShortcutsAndOpensTheTappedOne() {
        MainActivity activity = launch();
        List<String> texts = Screens.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.contains(activity.getString(R.string.main_welcome_title)));
        List<String> defaultOrder = Arrays.asList(activity.getResources().getStringArray(R.array.welcome_default_order_menu_labels));
        // The visible shortcuts must equal the default label array without its last entry; for N
        // labels the grid below holds N - 1 items.
        assertEquals(defaultOrder.subList(0, defaultOrder.size() - 1), names(activity.getVisibleMenuItems()));
        assertTrue(texts.contains(defaultOrder.get(0)));

        RecyclerView grid = activity.findViewById(R.id.grid);
        assertEquals(defaultOrder.size() - 1, grid.getAdapter().getItemCount());
        // Finds the branch shortcut's view by the id MenuItemRepository gives that label.
        View branch = activity.findViewById(
                ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository.getViewId(activity.getString(R.string.welcome_menu_branch)));
        branch.performClick();
        // Idling runs the click's work so the started activity is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchLocatorMapActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void editModeRemovesReordersAndResetsAndTheOrderSurvivesARestart() {
        MainActivity activity = launch();
        // Edit mode is entered through the event bus as the bottom menu posts it, and idle
        // delivers the event on the main looper.
        EventBusHolder.getBus().post(new BottomMenuActionEvent(BottomMenuActionEvent.ACTION_EDIT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getIsOnEditShortcutsMode());

        RecyclerView grid = activity.findViewById(R.id.grid);
        // delete the first shortcut (Accounts) with its delete button
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.welcome_menu_flow_item_delete).performClick();
        // move the new first shortcut (Transfer) behind the next one
        ((ie.calronia.ptsbandroid.adapters.GridAdapter) grid.getAdapter()).onItemMoved(0, 1);
        // After Accounts is deleted the list starts Transfer, Pay someone; moving position 0 to 1
        // makes it Pay someone, Transfer, which is the expected pair.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> expected = strings(R.string.welcome_menu_pay_someone, R.string.welcome_menu_transfer_between);
        assertEquals(expected, names(activity.getVisibleMenuItems()).subList(0, 2));
        assertTrue(names(activity.getHiddenMenuItems()).contains(activity.getString(R.string.welcome_menu_accounts)));
        // Closing before relaunching means the next launch shows only what was saved, not the
        // first activity's live state.
        close(activity);

        MainActivity restarted = launch();
        assertEquals(expected, names(restarted.getVisibleMenuItems()).subList(0, 2));
        assertFalse(names(restarted.getVisibleMenuItems()).contains(restarted.getString(R.string.welcome_menu_accounts)));
        // The edited order is not the default one, and the reset event below must make
        // checkShortcutsOnDefaultOrder true again.
        assertFalse(restarted.checkShortcutsOnDefaultOrder());

        EventBusHolder.getBus().post(new BottomMenuActionEvent(BottomMenuActionEvent.ACTION_RESET));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(restarted.checkShortcutsOnDefaultOrder());
    }

    @Test
    public void iconMigrationInsertsCardsAndPinsOnceIntoAnOlderOrder() {
        // A nine-entry stored order without Manage cards; launching must insert Manage cards so it
        // sits at index 6 of the visible list.
        List<String> old = strings(R.string.welcome_menu_accounts, R.string.welcome_menu_transfer_between, R.string.welcome_menu_pay_someone,
                R.string.welcome_menu_bill, R.string.welcome_menu_topup, R.string.welcome_menu_branch, R.string.welcome_menu_travel_note,
                R.string.welcome_menu_contact, R.string.welcome_shortcuts_manage_button);
        storeOrder(old);

        MainActivity activity = launch();
        String cards = activity.getString(R.string.welcome_menu_manage_cards);
        assertEquals(cards, activity.getVisibleMenuItems().get(6).getName());
        // Removing the inserted shortcut and relaunching tells a one-time migration apart from one
        // that would insert it again on every start.
        activity.removeItemFromVisible(activity.getVisibleMenuItems().get(6));
        close(activity);

        // the migration ran once: a shortcut the user removed stays removed
        MainActivity restarted = launch();
        assertFalse(names(restarted.getVisibleMenuItems()).contains(cards));
    }

    /** A stored shortcut the app no longer has leaves no gap in the order saved without it. */
    @Test
    public void aStoredShortcutTheAppNoLongerHasIsLeftOutAndTheOrderStillLoads() {
        List<String> old = strings(R.string.welcome_menu_accounts, R.string.welcome_menu_transfer_between, R.string.welcome_menu_pay_someone,
                R.string.welcome_menu_bill, R.string.welcome_menu_manage_cards, R.string.welcome_shortcuts_manage_button);
        // Puts a name no menu item has at index 1, so the stored indices run 0 to 6 with the
        // unknown entry between Accounts and Transfer.
        old.add(1, "Retired shortcut");
        storeOrder(old);

        MainActivity activity = launch();
        // With the unknown name dropped, index 3 is Bill; removing it makes the order save again,
        // and the restart must show Accounts, Transfer, Pay someone, Manage cards with no gap.
        activity.removeItemFromVisible(activity.getVisibleMenuItems().get(3));
        close(activity);

        MainActivity restarted = launch();
        assertEquals(strings(R.string.welcome_menu_accounts, R.string.welcome_menu_transfer_between, R.string.welcome_menu_pay_someone,
                R.string.welcome_menu_manage_cards),
                names(restarted.getVisibleMenuItems()));
    }

    @Test
    public void removedShortcutsKeepRepositoryOrderAmongTheHiddenOnes() {
        MainActivity activity = launch();
        // show the last five repository items, so no hidden item comes after Help and information
        for (String name : strings(R.string.welcome_menu_loans, R.string.welcome_menu_app_tips, R.string.welcome_menu_password_reset,
                R.string.welcome_menu_settings_and_security, R.string.welcome_menu_overdraft)) {
            activity.removeItemFromHidden(ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository.getItem(name));
        }
        activity.removeItemFromVisible(ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository.getItem(activity.getString(R.string.welcome_menu_help_information)));
        // Two items become hidden here, Help and information and the first visible shortcut, and
        // both must land at their repository position among the hidden ones rather than at the
        // end.
        activity.removeItemFromVisible(activity.getVisibleMenuItems().get(0));
        // Starts below every position so the first hidden item passes; each later item must have a
        // strictly higher repository position.
        int previous = -1;
        for (HiddenMenuItem item : activity.getHiddenMenuItems()) {
            int position = ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository.getPosition(item.getName());
            assertTrue(item.getName() + " out of repository order", position > previous);
            previous = position;
        }
    }

    @Test
    public void loggedInBannerTextStaysVisibleWhileTheHeaderIsExpanded() {
        MainActivity activity = launch();
        com.google.android.material.appbar.AppBarLayout appBar = activity.findViewById(R.id.appbar);
        // Sets banner state 0 and the top text Hi through WelcomeBanner's static methods, then
        // reports an offset of 0, the app bar's fully expanded position.
        ie.calronia.ptsbandroid.accounts.WelcomeBanner.showState(0);
        ie.calronia.ptsbandroid.accounts.WelcomeBanner.setTopText("Hi", null);
        shadowOf(Looper.getMainLooper()).idle();
        ie.calronia.ptsbandroid.accounts.WelcomeBanner.onOffsetLoggedIn(appBar, 0F);
        // 200 ms gives the banner time to apply the offset change before its alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View topText = activity.findViewById(R.id.welcome_top_text);
        // A positive scroll range shows the header can collapse, so an alpha of 1 at offset 0 is
        // checked in a real expanded state.
        assertTrue(appBar.getTotalScrollRange() > 0);
        assertEquals(1F, topText.getAlpha(), 0.001F);
    }
}
