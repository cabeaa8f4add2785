package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.ptsbandroid.ui.activities.ManageBillActivity;

/** The user's bill payees from the bank; tapping one opens it (to pay or delete it). */
public class ManageBillListFragment extends BillListFragment {

    private static final int REQUEST_CODE_BILLS = 7450;

    public ManageBillListFragment() {
        super(REQUEST_CODE_BILLS, R.string.title_activity_manage_bill_list);
    }

    /** Otto finds only the subscribers a class declares itself, so the list's is declared again here. */
    @Subscribe
    @Override
    public void onBills(BillTransferAccountListEvent event) {
        super.onBills(event);
    }

    @Override
    protected void onBillTapped(BillTransferAccount bill) {
        startActivity(new Intent(getContext(), ManageBillActivity.class)
                .putExtra(ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT, bill));
    }
}
