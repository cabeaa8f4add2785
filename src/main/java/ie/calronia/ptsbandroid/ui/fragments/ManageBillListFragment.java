package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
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

import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.ui.activities.ManageBillActivity;
import network.api.client.services.BillApi;

/** The user's bill payees from the bank; tapping one opens it (to pay or delete it). */
public class ManageBillListFragment extends PtsbBaseFragment {

    private static final int REQUEST_CODE_BILLS = 7450;

    private final List<BillTransferAccount> bills = new ArrayList<>();
    private ListView list;
    private View empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);
        list = view.findViewById(R.id.payment_list);
        empty = view.findViewById(R.id.payment_list_empty);
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(new Intent(getContext(), ManageBillActivity.class)
                .putExtra(ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT, bills.get(position))));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BillApi.getBills(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.title_activity_manage_bill_list)), REQUEST_CODE_BILLS);
    }

    @Subscribe
    public void onBills(BillTransferAccountListEvent event) {
        if (event.getRequestCode() != REQUEST_CODE_BILLS) {
            return;
        }
        bills.clear();
        bills.addAll(event.getBillTransferAccounts());
        List<String> rows = new ArrayList<>();
        for (BillTransferAccount bill : bills) {
            rows.add(bill.getName() + " " + bill.getReference());
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
