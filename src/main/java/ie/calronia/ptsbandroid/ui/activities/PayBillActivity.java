package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.api.models.requests.BillTransferRequest;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import network.api.client.services.BillApi;

/**
 * Pays one of the user's bills, or one added on the way; the bill payee screen can name the bill
 * (EXTRA_SELECTED_BILL, its id).
 */
public class PayBillActivity extends PaymentFormActivity {

    public static final String EXTRA_SELECTED_BILL = "PayBillActivity.EXTRA_SELECTED_BILL";
    private static final int REQUEST_CODE_BILLS = 7404;

    private static final int REQUEST_CODE_ADD_BILL = 7408;

    private final List<BillTransferAccount> bills = new ArrayList<>();
    /** The bill payee just added from here, selected once the list has it. */
    private BillTransferAccount addedBill;

    private final Object billSubscriber = new Object() {
        @Subscribe
        public void onBills(BillTransferAccountListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_BILLS) {
                return;
            }
            bills.clear();
            bills.addAll(event.getBillTransferAccounts());
            List<String> names = new ArrayList<>();
            for (BillTransferAccount bill : bills) {
                names.add(bill.getName() + " " + bill.getReference());
                if (bill.getId().equals(getIntent().getStringExtra(EXTRA_SELECTED_BILL))) {
                    toAccount.setTag(names.size() - 1);
                }
            }
            toAccount.setAdapter(listAdapter(names));
            if (toAccount.getTag() != null) {
                toAccount.setSelection((Integer) toAccount.getTag());
            }
            if (addedBill != null && bills.contains(addedBill)) {
                toAccount.setSelection(bills.indexOf(addedBill));
            }
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_pay_bill;
    }

    /** Add a bill payee opens its screen in the transfer flow; the new bill comes back here. */
    @Override
    protected void onAccountsLoaded() {
        reference.setVisibility(View.GONE);
        Button add = findViewById(R.id.payment_add);
        add.setText(R.string.title_activity_add_bill);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(view -> startActivityForResult(new Intent(this, SetupBillPayeeActivity.class)
                .putExtra(SetupBillPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER, true), REQUEST_CODE_ADD_BILL));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_BILL && resultCode == RESULT_OK && data != null
                && data.hasExtra(BillListActivity.EXTRA_SELECTED_ACCOUNT)) {
            addedBill = data.getParcelableExtra(BillListActivity.EXTRA_SELECTED_ACCOUNT);
            bills.clear(); // the list is fetched again on resume, with the new bill
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(billSubscriber);
        if (bills.isEmpty()) {
            BillApi.getBills(AnalyticsTracker.getInstance().getCurrentScreen(),
                    AnalyticsTracker.getInstance().getScreenName(getString(getTitleResId())), REQUEST_CODE_BILLS);
        }
    }

    @Override
    protected void onPause() {
        EventBusHolder.getBus().unregister(billSubscriber);
        super.onPause();
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        int billPosition = toAccount.getSelectedItemPosition();
        String value = enteredAmount();
        if (from == null || billPosition < 0 || billPosition >= bills.size() || value == null) {
            return;
        }
        BillTransferAccount bill = bills.get(billPosition);
        startReview(new BillTransferRequest(from.getAccountNumber(), bill.getId(), value),
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount)),
                Arrays.asList(accountName(from), bill.getName() + " " + bill.getReference(), "€" + value),
                R.string.review_button_pay, R.string.review_payment_success_title,
                R.string.review_transfer_success_message, R.string.review_fail_message, null);
    }
}
