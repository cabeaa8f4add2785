/*
 * Robolectric tests for the payee, managed-bill and standing-order lists, each run as a user
 * logged in through TestLogin against a fresh BankServer. List screens are started through
 * start(), which records each controller for tearDown and lets queued work run. The payee test
 * starts PayeeListActivity from a plain Activity caller so its picked item comes back as a result
 * intent. A separate test builds a PayeeListAdapter directly to check its sticky group headers
 * without a server.
 */
package ie.calronia.ptsbandroid.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.adapters.PayeeListAdapter;
import ie.calronia.ptsbandroid.models.PayeeListItem;
import ie.calronia.ptsbandroid.ui.activities.BillListActivity;
import ie.calronia.ptsbandroid.ui.activities.ManageBillListActivity;
import ie.calronia.ptsbandroid.ui.activities.ManageBillActivity;
import ie.calronia.ptsbandroid.ui.activities.PayeeListActivity;
import ie.calronia.ptsbandroid.ui.activities.StandingOrderListActivity;

/** The payee, bill and standing order lists, as a logged-in user against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PaymentListsTest {

    private BankServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        // The same user as in PaymentKindsTest, so the server supplies the same payees, bill and
        // standing order.
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(0); // runs what the last tap queued (ButterKnife re-enables clicks that way)
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void thePayeeListShowsBothKindsOfPayeeAndPicksOneForTheCaller() {
        // A plain Activity serves only as a caller that PayeeListActivity can return a result to.
        Activity caller = start(Activity.class, new Intent());
        caller.startActivityForResult(new Intent(caller, PayeeListActivity.class), 1);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the payee list is started from it with
        // the caller attached.
        PayeeListActivity payees = startForResult(started, caller);
        RecyclerView list = payees.findViewById(R.id.payee_list);
        // Waits for both rows to be laid out, one for each kind of payee.
        Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 15000);
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).containsAll(
                Arrays.asList("Sean Kelly ~5678", "Anna Schmidt ~3000", "Germany, EUR account")));

        // Tapping a row picks it and closes the list.
        list.getChildAt(0).performClick();

        assertTrue(payees.isFinishing());
        // The picked item travels back in the result intent as a parcelable under
        // EXTRA_SELECTED_ACCOUNT.
        PayeeListItem picked = shadowOf(payees).getResultIntent().getParcelableExtra(PayeeListActivity.EXTRA_SELECTED_ACCOUNT);
        assertEquals("Sean Kelly", picked.getThirdPartyAccount().getName());
    }

    /** Slip mended: a row below its group's first took its own (empty) title for the sticky header. */
    @Test
    public void everyRowOfAGroupShowsTheGroupsHeader() {
        ThirdPartyTransferAccount first = new ThirdPartyTransferAccount("1", "A", "IE1", "B", "~1111");
        ThirdPartyTransferAccount second = new ThirdPartyTransferAccount("2", "B", "IE2", "B", "~2222");
        // Only the first item has a title. The second has a null title, and the adapter must give
        // it the group's header anyway.
        PayeeListAdapter adapter = new PayeeListAdapter(Arrays.asList(new PayeeListItem("Payees", null, first, 0),
                new PayeeListItem(null, null, second, 0)), position -> { }, true);
        // The header views need a Context, so a started Activity supplies one.
        FrameLayout parent = new FrameLayout(start(Activity.class, new Intent()));
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(parent);

        // Binds the header for position 1, the untitled row.
        adapter.onBindHeaderViewHolder(header, 1);

        // Both rows share a header id, which is what places them in one group.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals("Payees", ((TextView) header.itemView.findViewById(R.id.payee_item_header_title)).getText().toString());
    }

    @Test
    public void theManagedBillListOpensATappedBill() {
        ManageBillListActivity bills = start(ManageBillListActivity.class, new Intent());
        ListView list = bills.findViewById(R.id.payment_list);
        // The list is filled from the server, so the test waits for its adapter.
        Screens.waitFor(() -> list.getAdapter() != null, 15000);
        assertEquals("Electric Ireland ELEC-2231", list.getAdapter().getItem(0));

        // Taps row 0 through the shadow, which calls the list's item click listener.
        shadowOf(list).performItemClick(0);

        Intent next = shadowOf(bills).getNextStartedActivity();
        assertEquals(ManageBillActivity.class.getName(), next.getComponent().getClassName());
        BillTransferAccount bill = next.getParcelableExtra(ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT);
        // The opened bill matches row 0's bill, id bl-1.
        assertEquals("bl-1", bill.getId());
    }

    @Test
    public void theStandingOrderListShowsTheUsersOrders() {
        StandingOrderListActivity orders = start(StandingOrderListActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.payment_list);
        Screens.waitFor(() -> list.getAdapter() != null, 15000);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sean Kelly: €50.00 monthly from 2024-01-01", list.getAdapter().getItem(0));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs to resume; the 100 ms settle lets queued work run before the test looks at
        // views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Screens.settle(100);
        return controller.get();
    }

    /**
     * Always builds a PayeeListActivity whatever T is, so callers must ask for that type.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T startForResult(Intent intent, Activity caller) {
        ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(PayeeListActivity.class, intent);
        // The calling activity is set before setup runs, so the activity has a caller from
        // onCreate on and its result is recorded for that caller.
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        controller.setup();
        controllers.add(controller);
        Screens.settle(100);
        return controller.get();
    }
}
