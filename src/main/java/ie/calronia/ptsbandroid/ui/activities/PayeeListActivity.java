/*
 * Shows the user's third-party and international payees in one list, each group under its own
 * sticky header, and fetches both groups on every resume with separate request codes. Each list
 * event replaces its own group, and showPayees rebuilds the whole row list, the adapter and the
 * header decoration, so the two answers can arrive in either order. When another screen started it
 * for a result, a tapped row returns that row's PayeeListItem and closes the screen. Opened any
 * other way, onMenuItemClicked does nothing, and the add button starts
 * SetupThirdPartyPayeeActivity.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.events.InternationalTransferAccountListEvent;
import ie.calronia.api.models.events.ThirdPartyTransferAccountListEvent;
import ie.calronia.ptsbandroid.adapters.PayeeListAdapter;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.models.PayeeListItem;
import network.api.client.services.InternationalTransferApi;
import network.api.client.services.ThirdPartyApi;

/**
 * The user's payees and international payees, each group under its sticky header, and a button to
 * add a payee. Started for a result, a tapped payee goes back to the caller as a PayeeListItem under
 * EXTRA_SELECTED_ACCOUNT.
 */
public class PayeeListActivity extends LoggedInRedirectActivity implements PayeeListAdapter.OnMenuItemClickListener {

    /** The payee picked, a PayeeListItem, in the result (the same key as BillListActivity's). */
    public static final String EXTRA_SELECTED_ACCOUNT = "PayeeListActivity.EXTRA_SELECTED_ACCOUNT";
    /**
     * Separate codes so each list event is matched to its own fetch and to no other screen's.
     */
    private static final int REQUEST_CODE_PAYEES = 7420;

    private static final int REQUEST_CODE_INTERNATIONAL_PAYEES = 7421;

    /**
     * The latest fetch of each group; items is rebuilt from both after either one changes.
     */
    private final List<ThirdPartyTransferAccount> payees = new ArrayList<>();
    private final List<InternationalTransferAccount> internationalPayees = new ArrayList<>();
    /**
     * The rows in display order; an index here equals the adapter position that onMenuItemClicked
     * receives.
     */
    private final List<PayeeListItem> items = new ArrayList<>();
    private RecyclerView list;

    private final Object payeeSubscriber = new Object() {
        @Subscribe
        public void onPayees(ThirdPartyTransferAccountListEvent event) {
            if (event.getRequestCode() == REQUEST_CODE_PAYEES) {
                payees.clear();
                payees.addAll(event.getThirdPartyTransferAccounts());
                showPayees();
            }
        }

        @Subscribe
        public void onInternationalPayees(InternationalTransferAccountListEvent event) {
            if (event.getRequestCode() == REQUEST_CODE_INTERNATIONAL_PAYEES) {
                internationalPayees.clear();
                internationalPayees.addAll(event.getInternationalTransferAccounts());
                showPayees();
            }
        }
    };

    /**
     * Two groups, each under its header: the payees, then the international payees. A group's
     * first row holds the header's title; every row holds the position of its group's first row.
     */
    private void showPayees() {
        items.clear();
        for (ThirdPartyTransferAccount payee : payees) {
            // Only the first payee row carries the group's title, with no international account;
            // the last argument 0 is this group's header position. With 3 payees, rows 0 to 2 all
            // carry header position 0, and row 0 alone has the title.
            items.add(new PayeeListItem(items.isEmpty() ? getString(R.string.title_activity_payee_list) : null, null, payee, 0));
        }
        // The first international row's index, which is the payee count.
        int internationalHeader = items.size();
        for (InternationalTransferAccount payee : internationalPayees) {
            // With 3 payees and 2 international payees, rows 3 and 4 carry header position 3, and
            // row 3 alone holds the international title; with no payees, the international group
            // starts at 0.
            items.add(new PayeeListItem(items.size() == internationalHeader ? getString(R.string.payee_list_international) : null,
                    payee, null, internationalHeader));
        }
        PayeeListAdapter adapter = new PayeeListAdapter(items, this, true);
        // Each refresh adds a new decoration, so the old ones are removed first; otherwise headers
        // would draw once for each earlier refresh.
        while (list.getItemDecorationCount() > 0) {
            list.removeItemDecorationAt(0);
        }
        list.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        list.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_payee_list;
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setTitle(R.string.title_activity_payee_list);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        list = findViewById(R.id.payee_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Started normally, not for a result; a new payee shows up through the fetch on the next
        // resume.
        findViewById(R.id.payee_list_add).setOnClickListener(view -> startNewActivity(SetupThirdPartyPayeeActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(payeeSubscriber);
        // Both groups are fetched on every resume, with no check for an empty list, so returning
        // from adding a payee shows it.
        ThirdPartyApi.getPayees(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.title_activity_payee_list)), REQUEST_CODE_PAYEES);
        InternationalTransferApi.getPayees(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.title_activity_payee_list)), REQUEST_CODE_INTERNATIONAL_PAYEES);
    }

    @Override
    protected void onPause() {
        EventBusHolder.getBus().unregister(payeeSubscriber);
        super.onPause();
    }

    @Override
    public void onMenuItemClicked(int position) {
        // Only a screen started for a result gets a pick back; negative positions are ignored.
        if (getCallingActivity() != null && position >= 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_ACCOUNT, items.get(position)));
            finish();
        }
    }
}
