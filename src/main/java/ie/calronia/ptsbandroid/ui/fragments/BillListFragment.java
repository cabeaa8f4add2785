/*
 * Shows bills in a ListView and fetches them through BillApi on every resume. The list is filled
 * when a BillTransferAccountListEvent with this fragment's request code arrives on the bus.
 * Subclasses reuse this flow with their own request code and screen title, and may override
 * onBillTapped.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.data.events.BillTransferAccountSelectedEvent;
import network.api.client.services.BillApi;

/** The user's bills from the bank; tapping one picks it (BillTransferAccountSelectedEvent). */
public class BillListFragment extends PtsbBaseFragment {

    /**
     * Default code that tags this screen's bill requests; onBills ignores replies carrying any
     * other code.
     */
    private static final int REQUEST_CODE_BILLS = 7410;

    private final List<BillTransferAccount> bills = new ArrayList<>();
    /**
     * Final and set only in the constructors, so it stays fixed for the fragment's life.
     */
    private final int requestCode;
    private final int screenTitleResId;
    private ListView list;
    private View empty;

    /**
     * The no-argument constructor, which the framework also uses when it recreates the fragment.
     */
    public BillListFragment() {
        this(REQUEST_CODE_BILLS, R.string.title_activity_bill_list);
    }

    /** A list of the bills fetched under requestCode, reported under the screen title's name. */
    protected BillListFragment(int requestCode, int screenTitleResId) {
        this.requestCode = requestCode;
        this.screenTitleResId = screenTitleResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);
        list = view.findViewById(R.id.payment_list);
        empty = view.findViewById(R.id.payment_list_empty);
        // Row positions index into bills. onBills rebuilds the adapter and the list from the same
        // data, so they stay aligned.
        list.setOnItemClickListener((parent, row, position, id) -> onBillTapped(bills.get(position)));
        return view;
    }

    /** The bill tapped is picked. */
    protected void onBillTapped(BillTransferAccount bill) {
        EventBusHolder.getBus().post(new BillTransferAccountSelectedEvent(bill));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to the screen fetches the bills again.
        BillApi.getBills(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(screenTitleResId)), requestCode);
    }

    @Subscribe
    public void onBills(BillTransferAccountListEvent event) {
        if (event.getRequestCode() != requestCode) {
            return;
        }
        bills.clear();
        // Cleared first, so a second reply replaces the list rather than adding to it.
        bills.addAll(event.getBillTransferAccounts());
        List<String> names = new ArrayList<>();
        for (BillTransferAccount bill : bills) {
            names.add(bill.getName() + " " + bill.getReference());
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // The empty view is visible only when the reply holds no bills.
        empty.setVisibility(bills.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
