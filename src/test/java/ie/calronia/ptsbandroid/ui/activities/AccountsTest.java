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
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(MenuItemRepository.getViewId(home.getString(R.string.welcome_menu_accounts))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountListActivity.class.getName(), list.getComponent().getClassName());

        AccountListActivity accounts = start(AccountListActivity.class, list);
        Screens.waitFor(() -> texts(accounts).contains("Visa Card - 9012"), 5000);
        List<String> texts = texts(accounts);
        assertTrue(texts.toString(), texts.contains("Current Account - 5678"));
        assertTrue(texts.toString(), texts.contains("Available €1,450.50"));
        assertTrue(texts.toString(), texts.contains("Balance €1,520.50"));
        assertTrue(texts.toString(), texts.contains("Balance -€250.00"));
        assertTrue(texts.toString(), texts.contains("Home Mortgage - 2468"));

        Intent details = openFromList(accounts, "Current Account - 5678");
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("IE29IPBS99015112345678",
                ((ie.calronia.api.models.AccountDetail) details.getParcelableExtra(AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL)).getIban());
        assertEquals(2, details.getParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS).size());
        assertEquals(6, details.getParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS).size());
    }

    @Test
    public void aCurrentAccountShowsItsHeaderPendingFirstThenItsMonthsAndLoadsOlderOnce() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Current Account - 5678"));
        assertTrue(texts.toString(), texts.contains("€1,450.50"));
        assertTrue(texts.toString(), texts.contains("€1,520.50"));
        // pending lines first, as debits without a balance; then the booked lines with the balance after each
        assertTrue(texts.toString(), texts.indexOf("Pending transactions") < texts.indexOf("ELECTRIC IRELAND"));
        assertTrue(texts.toString(), texts.contains("-€23.50"));
        int electric = texts.indexOf("ELECTRIC IRELAND");
        assertEquals("-€45.20", texts.get(electric + 1));
        assertEquals("€1,520.50", texts.get(electric + 2));
        int salary = texts.indexOf("SALARY ACME LTD");
        assertEquals("€2,100.00", texts.get(salary + 1));
        assertEquals("€1,565.70", texts.get(salary + 2));

        footerButton(activity).performClick();
        Screens.waitFor(() -> texts(activity).contains(activity.getString(R.string.account_details_no_more_transactions)), 5000);
        texts = allTexts(activity);
        assertTrue(texts.toString(), texts.contains("TRANSFER TO SAVINGS")); // 130 days back
        assertTrue(texts.toString(), texts.contains("SALARY ACME LTD"));
        assertFalse(texts.toString(), texts.contains("BANK CHARGES")); // older than the nine months asked
        assertEquals(1, server.callCount("accounts/statement"));
    }

    @Test
    public void aCreditCardShowsItsLimitsAndTheVisaStatementWithForeignPurchases() {
        AccountDetailsActivity activity = openAccount("Visa Card - 9012");
        Screens.waitFor(() -> texts(activity).contains("AMAZON EU"), 5000);
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Visa Card - 9012"));
        assertTrue(texts.toString(), texts.contains("€4,750.00"));
        assertTrue(texts.toString(), texts.contains("-€250.00"));
        assertTrue(texts.toString(), texts.contains("Credit limit €5,000.00"));
        assertTrue(texts.toString(), texts.contains("Last statement balance -€980.10"));
        assertTrue(texts.toString(), texts.contains("-€54.20"));
        assertTrue(texts.toString(), texts.contains("HOTEL LONDON (GBP 96.00 at 0.8541)"));
        assertFalse(texts.toString(), texts.contains("DUNNES STORES")); // 120 days: not in the first 90

        footerButton(activity).performClick();
        Screens.waitFor(() -> allTexts(activity).contains("DUNNES STORES"), 5000);
        assertTrue(allTexts(activity).contains("SPOTIFY"));
    }

    @Test
    public void theTransactionsDownloadAsCsvFromTheMoreMenu() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.MoreActionButton));
        chooseItem(activity, "AccountDetailMoreDialog", activity.getString(R.string.account_details_more_download));
        pressPositive(activity, "alert_dialog");

        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "transactions.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals("Date,Description,Amount,Balance", lines.get(0));
        assertEquals(9, lines.size());
        assertTrue(lines.get(1), lines.get(1).matches("\\d\\d/\\d\\d/\\d{4},CARD PAYMENT SUPERVALU,-23.50,"));
        assertTrue(lines.get(3), lines.get(3).matches("\\d\\d/\\d\\d/\\d{4},ELECTRIC IRELAND,-45.20,1520.50"));
        assertTrue(lines.get(4), lines.get(4).endsWith(",SALARY ACME LTD,2100.00,1565.70"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_detail_bottom_sheet).getVisibility());
    }

    @Test
    public void theBicAndIbanAreCopied() {
        AccountDetailsActivity activity = openAccount("Current Account - 5678");
        Screens.waitFor(() -> texts(activity).contains("CARD PAYMENT SUPERVALU"), 5000);

        activity.findViewById(R.id.ViewBicIbanButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressPositive(activity, "tag");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BIC: IPBSIE2D\nIBAN: IE29IPBS99015112345678",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private AccountDetailsActivity openAccount(String label) {
        AccountListActivity accounts = start(AccountListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountListActivity.class));
        Screens.waitFor(() -> texts(accounts).contains(label), 5000);
        AccountDetailsActivity activity = start(AccountDetailsActivity.class, openFromList(accounts, label));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent openFromList(AccountListActivity accounts, String label) {
        android.widget.LinearLayout list = accounts.findViewById(R.id.account_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.visibleTexts(row).contains(label)) {
                row.performClick();
                Screens.waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null, 5000);
                return shadowOf(accounts).getNextStartedActivity();
            }
        }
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
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.MoreTransactionsButton);
    }

    private static void chooseItem(AccountDetailsActivity activity, String tag, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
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
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
