/*
 * Exercises the account list and account details screens under Robolectric against a fresh local
 * bank server, logged in as one user and, in some tests, again as a second user with other
 * accounts. Most tests go through openAccount, which starts the list, waits for a row label, taps
 * it through tapRow and starts the details screen from the intent the list started. Assertions
 * read the visible texts, the started intents, dialog fragments found by tag, server call counts,
 * the clipboard, a notification and a CSV written to the Downloads folder. The tap, nextStarted,
 * chooseItem and pressPositive helpers idle the main looper around each step, so posted work and
 * the header's tap guard settle between actions.
 */
package ie.calronia.ptsbandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository;

/** The account list and an account's screen, logged in against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AccountsTest {

    private BankServer server;
    /**
     * Every activity started through start, in order, for tearDown; activities already destroyed
     * are skipped there.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // The shared session is dropped before logging in, so no earlier test's session carries
        // over.
        APIService.getInstance().clearSession();
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
        // As on a phone, the public Downloads folder lies in the external storage folder; FileProvider
        // keeps the folders it serves in a static cache, which holds an earlier test's folders
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Clearing the cache makes FileProvider rebuild its roots from the storage folder set just
        // above.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void theHomeShortcutOpensTheListAndATapOpensTheAccountWithItsDetails() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity home = start(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // One second of looper time lets the home screen's start-up work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The shortcut's view id is looked up from its label through MenuItemRepository.
        home.findViewById(MenuItemRepository.getViewId(home.getString(R.string.welcome_menu_accounts))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), list.getComponent().getClassName());

        AccountListActivity accounts = start(AccountListActivity.class, list);
        // Waits until the card row shows, as a sign the list has loaded.
        Screens.waitFor(() -> texts(accounts).contains("Visa Card - 9012"), 5000);
        List<String> texts = texts(accounts);
        assertTrue(texts.toString(), texts.contains("Current Account - 5678"));
        // Available 1,450.50 against a balance of 1,520.50 on the current account, a difference of
        // 70.00.
        assertTrue(texts.toString(), texts.contains("Available €1,450.50"));
        assertTrue(texts.toString(), texts.contains("Balance €1,520.50"));
        // -€250.00 is the card's balance, the same figure its details screen shows.
        assertTrue(texts.toString(), texts.contains("Balance -€250.00"));
        assertEquals("Available €300.00", texts.get(texts.indexOf("Demand Deposit - 7788") + 1)); // its pending lodgement is no debit
        assertTrue(texts.toString(), texts.contains("Home Mortgage - 2468"));

        Intent details = openFromList(accounts, "Current Account - 5678");
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The list fetches the details itself and hands them to the details screen as extras: the
        // account detail, 2 pending and 6 booked transactions.
        assertEquals("IE29IPBS99015112345678",
                ((ie.calronia.api.models.AccountDetail) details.getParcelableExtra(AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL)).getIban());
        assertEquals(2, details.getParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS).size());
        assertEquals(6, details.getParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS).size());
    }

    @Test
    public void aCurrentAccountShowsItsHeaderPendingFirstThenItsMonthsAndLoadsOlderOnce() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        // Waits for the first pending line, so the list is bound before texts are read.
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Current Account - 5678"));
        assertTrue(texts.toString(), texts.contains("€1,450.50"));
        assertTrue(texts.toString(), texts.contains("€1,520.50"));
        // pending lines first, as debits without a balance; then the booked lines with the balance after each
        assertTrue(texts.toString(), texts.indexOf("Pending transactions") < texts.indexOf("ELECTRIC IRELAND"));
        // This pending debit is shown with no balance beside it.
        assertTrue(texts.toString(), texts.contains("-€23.50"));
        int electric = texts.indexOf("ELECTRIC IRELAND");
        // Each booked line is followed by its amount, then the balance after it: the salary of
        // 2,100.00 left 1,565.70, and the later -45.20 brought that to 1,520.50, the current
        // balance.
        assertEquals("-€45.20", texts.get(electric + 1));
        assertEquals("€1,520.50", texts.get(electric + 2));
        int salary = texts.indexOf("SALARY ACME LTD");
        assertEquals("€2,100.00", texts.get(salary + 1));
        assertEquals("€1,565.70", texts.get(salary + 2));

        // The load-more button sits in the list's footer, so footerButton scrolls there first.
        footerButton(activity).performClick();
        Screens.waitFor(() -> texts(activity).contains(activity.getString(R.string.account_details_no_more_transactions)), 5000);
        // allTexts is needed now, since the older rows lie beyond what one screen lays out.
        texts = allTexts(activity);
        assertTrue(texts.toString(), texts.contains("TRANSFER TO SAVINGS")); // 130 days back
        assertTrue(texts.toString(), texts.contains("SALARY ACME LTD"));
        assertFalse(texts.toString(), texts.contains("BANK CHARGES")); // older than the nine months asked
        // One statement call: the older rows came in a single fetch and no more were asked for.
        assertEquals(1, server.callCount("accounts/statement"));
    }

    @Test
    public void aCreditCardShowsItsLimitsAndTheVisaStatementWithForeignPurchases() {
        AccountDetailsActivity activity = openAccount("Visa Card - 9012");
        Screens.waitFor(() -> texts(activity).contains("AMAZON EU"), 5000);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Visa Card - 9012"));
        // 4,750.00 is the 5,000.00 limit less the 250.00 the card owes.
        assertTrue(texts.toString(), texts.contains("€4,750.00"));
        assertTrue(texts.toString(), texts.contains("-€250.00"));
        assertTrue(texts.toString(), texts.contains("Credit limit €5,000.00"));
        assertTrue(texts.toString(), texts.contains("Last statement balance -€980.10"));
        assertTrue(texts.toString(), texts.contains("-€54.20"));
        // A purchase in another currency carries its original amount and rate in the description.
        assertTrue(texts.toString(), texts.contains("HOTEL LONDON (GBP 96.00 at 0.8541)"));
        assertFalse(texts.toString(), texts.contains("DUNNES STORES")); // 120 days: not in the first 90

        footerButton(activity).performClick();
        // Loading more brings in lines older than the first 90 days, read through allTexts.
        Screens.waitFor(() -> allTexts(activity).contains("DUNNES STORES"), 5000);
        assertTrue(allTexts(activity).contains("SPOTIFY"));
    }

    @Test
    public void theTransactionsDownloadAsCsvFromTheMoreMenu() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted first, so the download writes the file at once.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.MoreActionButton));
        chooseItem(activity, "AccountDetailMoreDialog", activity.getString(R.string.account_details_more_download));
        // The positive button of the confirmation tagged alert_dialog starts the download.
        pressPositive(activity, "alert_dialog");

        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "transactions.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("Date,Description,Amount,Balance", lines.get(0));
        // Nine lines: the header, then the 2 pending and the 6 booked transactions, pending first.
        assertEquals(9, lines.size());
        // A pending line ends with an empty balance field.
        assertTrue(lines.get(1), lines.get(1).matches("\\d\\d/\\d\\d/\\d{4},CARD PAYMENT SUPERVALU,-23.50,"));
        assertTrue(lines.get(3), lines.get(3).matches("\\d\\d/\\d\\d/\\d{4},ELECTRIC IRELAND,-45.20,1520.50"));
        assertTrue(lines.get(4), lines.get(4).endsWith(",SALARY ACME LTD,2100.00,1565.70"));
        // After the download a bottom sheet shows with a button to open the file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_detail_bottom_sheet).getVisibility());
        assertTrue(texts(activity).toString(), texts(activity).contains(activity.getString(R.string.csv_open_file))); // on screen
    }

    @Test
    public void theBicAndIbanAreCopied() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        tap(activity.findViewById(R.id.ViewBicIbanButton));
        shadowOf(Looper.getMainLooper()).idle();
        pressPositive(activity, "tag");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BIC: IPBSIE2D\nIBAN: IE29IPBS99015112345678",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutStoragePermissionTheCsvWaitsForTheGrantThenNotifiesAndOpensInAViewer() {
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "transactions.csv");
        // Deleting first makes the later exists check prove the file was written by this test.
        csv.delete();
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.MoreActionButton));
        chooseItem(activity, "AccountDetailMoreDialog", activity.getString(R.string.account_details_more_download));
        pressPositive(activity, "alert_dialog");
        // Without the permission a rationale dialog tagged storage_permission comes first; its
        // positive button asks for the permission with request code 7.
        pressPositive(activity, "storage_permission");
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Nothing is written until the grant arrives.
        assertFalse(csv.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded on the application and the result callback invoked directly, as
        // the platform would after the user's choice.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(csv.exists());
        android.app.NotificationManager notifications = activity.getSystemService(android.app.NotificationManager.class);
        assertEquals(activity.getString(R.string.csv_download_alert_title),
                shadowOf(shadowOf(notifications).getNotification(124)).getContentTitle());

        // The bottom sheet's button must start a viewer for the written file.
        activity.findViewById(R.id.account_detail_bottom_sheet_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce reset
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/csv", viewer.getType());
        // the viewer, another app, gets the file through the app's file provider
        assertEquals("content://com.nearform.ptsb.fileprovider/downloads/transactions.csv", viewer.getData().toString());
    }

    @Test
    public void theHeaderShortcutsAndTheMoreMenuOpenTheScreensTheyName() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        // Labels and target classes are paired by index; each pass reopens the pay-and-transfer
        // menu, picks one entry and checks the started screen gets the current account
        // preselected.
        String[] payAndTransfer = {activity.getString(R.string.account_details_pay_bill),
                activity.getString(R.string.account_details_pay_someone), activity.getString(R.string.account_details_transfer)};
        Class<?>[] payTargets = {PayBillActivity.class, PaySomeoneBankAccountActivity.class, InternalTransferActivity.class};
        for (int i = 0; i < payAndTransfer.length; i++) {
            tap(activity.findViewById(R.id.PayAndTransferButton));
            chooseItem(activity, "AccountDetailPayTransferMenu", payAndTransfer[i]);
            Intent opened = nextStarted(activity, payTargets[i]);
            assertEquals("90151234005678", ((ie.calronia.api.models.AccountSummary)
                    opened.getParcelableExtra("SelectAccountActivity.EXTRA_SELECTED_ACCOUNT")).getAccountNumber());
        }
        tap(activity.findViewById(R.id.AccountInfoButton));
        // The info screen gets the account detail under the extra arg_account_detail.
        assertNotNull(nextStarted(activity, AccountDetailInfoActivity.class).getParcelableExtra("arg_account_detail"));
        tap(activity.findViewById(R.id.SearchButton));
        nextStarted(activity, FilterAccountActivity.class);

        // The More menu is opened afresh before each choice.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.MoreActionButton));
        chooseItem(activity, "AccountDetailMoreDialog", activity.getString(R.string.account_details_more_manage_cards));
        nextStarted(activity, ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities.ManageCardsAndPinsActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.MoreActionButton));
        chooseItem(activity, "AccountDetailMoreDialog", activity.getString(R.string.account_details_more_rewards));
        nextStarted(activity, GoRewardsActivity.class);
    }

    @Test
    public void payingTheVisaBillAsksTheCardsStatusThenOpensATransferToTheCard() {
        AccountDetailsActivity activity = openAccount("Visa Card - 9012");
        Screens.waitFor(() -> texts(activity).contains("AMAZON EU"), 5000);

        tap(activity.findViewById(R.id.PayVisaBillButton));
        // The transfer starts only after the card's status call returns, so the started intent is
        // awaited with peek before nextStarted takes it.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent transfer = nextStarted(activity, InternalTransferActivity.class);
        assertEquals("4000123412349012", ((ie.calronia.api.models.AccountSummary)
                transfer.getParcelableExtra("InternalTransferActivity.EXTRA_SELECTED_TO_ACCOUNT")).getAccountNumber());
        // Exactly one status call is made before the transfer opens.
        assertEquals(1, server.callCount("accounts/visastatus"));
    }

    @Test
    public void aCardWhoseBillATransferCannotPayOffersACallWithTheBanksReason() {
        // Logs in again as the second user, whose accounts include this card.
        APIService.getInstance().clearSession();
        TestLogin.logIn("2345678901", "letmein2", "4000987698769876");
        AccountDetailsActivity activity = openAccount("Visa Card - 5555");
        Screens.waitFor(() -> texts(activity).contains("CINEMA"), 5000);

        tap(activity.findViewById(R.id.PayVisaBillButton));
        // The refusal arrives as a dialog fragment whose message argument carries the bank's
        // reason.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DIALOG_VISA_CARD_ERROR_TAG") != null, 5000);
        assertEquals("This card's bill cannot be paid by transfer. Please call us.",
                ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_VISA_CARD_ERROR_TAG"))
                        .requireArguments().getString("message"));
        // No transfer is started for this card.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMortgageShowsItsStatementUnderItsHeader() {
        AccountDetailsActivity activity = openAccount("Home Mortgage - 2468");
        Screens.waitFor(() -> texts(activity).contains("Variable rate"), 5000);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Home Mortgage - 2468"));
        assertTrue(texts.toString(), texts.contains("€1,050.00")); // regular repayment
        assertTrue(texts.toString(), texts.contains("-€185,400.00"));
        assertTrue(texts.toString(), texts.contains("Interest rate 3.45%"));
        assertTrue(texts.toString(), texts.contains("3.45%"));
        assertTrue(texts.toString(), texts.contains("270 months"));
    }

    @Test
    public void aDormantAccountShowsItsMiniStatement() {
        APIService.getInstance().clearSession();
        TestLogin.logIn("2345678901", "letmein2", "4000987698769876");
        AccountDetailsActivity activity = openAccount("Old Savings - 1111");
        Screens.waitFor(() -> texts(activity).contains("INTEREST"), 5000);
        List<String> texts = texts(activity);
        int interest = texts.indexOf("INTEREST");
        assertEquals("€0.10", texts.get(interest + 1));
        assertEquals("€42.10", texts.get(interest + 2));
        assertFalse(texts.toString(), texts.contains("LODGEMENT")); // booked before the last 90 days
        assertFalse(texts.toString(), texts.contains("dummy title 4"));
        // The dormant account is read through one mini-statement call.
        assertEquals(1, server.callCount("accounts/ministatement"));
    }

    /** Slip mended: the More button showed exactly when the list asked for none. */
    @Test
    public void theMoreButtonShowsForAccountsWithTransactionsOnly() {
        AccountDetailsActivity current = openAccount("Current Account - 5678");
        // The options menu is built on a RoboMenu so its items can be looked up directly.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(current);
        current.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.MoreActionButton));

        AccountDetailsActivity mortgage = openAccount("Home Mortgage - 2468");
        menu = new org.robolectric.fakes.RoboMenu(mortgage);
        mortgage.onCreateOptionsMenu(menu);
        // The mortgage has no transactions list and gets no More item.
        assertEquals(null, menu.findItem(R.id.MoreActionButton));
    }

    /** Slip mended: the header read its scroll progress as a percentage, so its buttons died at the first pixel of scroll. */
    @Test
    public void theHeaderButtonsStillWorkOnceTheHeaderStartsToCollapse() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);
        com.google.android.material.appbar.AppBarLayout appBar = activity.findViewById(R.id.app_bar_layout);
        // Collapsing by a tenth of the scroll range should leave the title at 1 - 0.1 = 0.9 alpha.
        collapseBy(activity, appBar.getTotalScrollRange() / 10);

        // The 0.02 tolerance covers the whole-pixel rounding of the range divided by 10.
        assertEquals(0.9f, activity.findViewById(R.id.NicknameAndLastFourDigits).getAlpha(), 0.02f);
        tap(activity.findViewById(R.id.ViewBicIbanButton));
        shadowOf(Looper.getMainLooper()).idle();
        // The BIC and IBAN dialog, tagged tag, shows the button still reacts after collapse
        // starts.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    /** Slip mended: the sticky header read the text it had itself left empty, so it never showed a group. */
    @Test
    public void theStickyHeaderShowsTheTopGroupOnceTheHeaderIsCollapsed() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);
        com.google.android.material.appbar.AppBarLayout appBar = activity.findViewById(R.id.app_bar_layout);
        // Fully collapsed, the sticky header takes over; at the top of the list the first group is
        // the pending one.
        collapseBy(activity, appBar.getTotalScrollRange());

        View sticky = ((android.view.ViewGroup) activity.findViewById(R.id.sticky_header_container)).getChildAt(0);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        assertEquals("Pending transactions",
                ((android.widget.TextView) sticky.findViewById(R.id.account_details_list_item_header_title)).getText().toString());
    }

    /** Slip mended: an account on hold read the pre-launch answer before anything had asked for it. */
    @Test
    public void anAccountOnHoldAsksForItsDocumentsAndOpensTheBanksPage() {
        APIService.getInstance().clearSession();
        TestLogin.logIn("2345678901", "letmein2", "4000987698769876");
        AccountDetailsActivity activity = openAccount("Current Account - 9876");
        // The on-hold dialog opens on its own once the screen loads.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null, 5000);
        assertTrue(texts(activity).toString(), texts(activity).contains(activity.getString(R.string.account_details_on_hold)));

        // Its positive button must open the bank's page in a viewer.
        pressPositive(activity, "alert_dialog");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.bank.example/account-on-hold", page.getDataString());
    }

    /** A tap on a header button; the header ignores other taps for 100 ms after one. */
    private static void tap(View button) {
        button.performClick();
        // 200 ms is twice the header's 100 ms guard, so the next tap is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Feeds the app bar's behaviour a nested pre-scroll of this many pixels from the recycler
     * view, as a touch drag up the list would; a positive dy collapses. The int[2] receives the
     * pixels consumed and is not read, and idling afterwards lets the offset listeners run.
     */
    private static void collapseBy(AccountDetailsActivity activity, int pixels) {
        com.google.android.material.appbar.AppBarLayout appBar = activity.findViewById(R.id.app_bar_layout);
        androidx.coordinatorlayout.widget.CoordinatorLayout parent = (androidx.coordinatorlayout.widget.CoordinatorLayout) appBar.getParent();
        com.google.android.material.appbar.AppBarLayout.Behavior behavior = (com.google.android.material.appbar.AppBarLayout.Behavior)
                ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        behavior.onNestedPreScroll(parent, appBar, activity.findViewById(R.id.recycler_view), 0, pixels, new int[2],
                androidx.core.view.ViewCompat.TYPE_TOUCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, which must be of this class; the header's tap guard is let go. */
    private static Intent nextStarted(AccountDetailsActivity activity, Class<?> type) {
        // Idling 200 ms lets the posted start run and the header's tap guard lapse before the
        // intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap whose details call fails on the way leaves the list ready for the next tap. */
    @Test
    public void anotherAccountOpensAfterADetailsCallFailsOnTheWay() {
        AccountListActivity accounts = start(AccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountListActivity.class));
        Screens.waitFor(() -> texts(accounts).contains("Visa Card - 9012"), 5000);
        // With the details endpoint cut off, the tap's details call fails on the way.
        server.cutOff("accounts/detail");
        tapRow(accounts, "Current Account - 5678");
        // Waits until the call has been made and the progress bar is gone, which marks the list as
        // done with the failed tap.
        Screens.waitFor(() -> server.callCount("accounts/detail") > 0
                && accounts.findViewById(R.id.account_list_progress_bar).getVisibility() == View.GONE, 5000);

        // A second row then opens its details as usual.
        assertEquals(AccountDetailsActivity.class.getName(), openFromList(accounts, "Visa Card - 9012").getComponent().getClassName());
    }

    private AccountDetailsActivity openAccount(String label) {
        // A fresh list is started each time, so one test can open several accounts.
        AccountListActivity accounts = start(AccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountListActivity.class));
        Screens.waitFor(() -> texts(accounts).contains(label), 5000);
        AccountDetailsActivity activity = start(AccountDetailsActivity.class, openFromList(accounts, label));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent openFromList(AccountListActivity accounts, String label) {
        tapRow(accounts, label);
        // peek waits without consuming, then get takes the intent so the next check starts empty.
        Screens.waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null, 5000);
        return shadowOf(accounts).getNextStartedActivity();
    }

    private static void tapRow(AccountListActivity accounts, String label) {
        // Rows are the direct children of a LinearLayout, matched by any visible text equal to
        // label.
        android.widget.LinearLayout list = accounts.findViewById(R.id.account_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.visibleTexts(row).contains(label)) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no row shows the label.
        throw new AssertionError("no account " + label);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static List<String> texts(android.app.Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of every row the list has laid out, scrolled into view one after another. */
    private static List<String> allTexts(android.app.Activity activity) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        // Each position is scrolled to and only its own holder read, so each row adds its texts
        // once; a position with no holder adds nothing.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                out.addAll(Screens.visibleTexts(holder.itemView));
            }
        }
        return out;
    }

    private static View footerButton(android.app.Activity activity) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling to the last position makes the footer bound, so its button can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.MoreTransactionsButton);
    }

    private static void chooseItem(AccountDetailsActivity activity, String tag, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // The dialog's list is searched by item label, and the matching row is clicked with its
        // position as both position and id.
        ListView items = ((AlertDialog) ((DialogFragment) dialog).getDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void pressPositive(AccountDetailsActivity activity, String tag) {
        // Idling first lets a dialog shown by the last step attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
