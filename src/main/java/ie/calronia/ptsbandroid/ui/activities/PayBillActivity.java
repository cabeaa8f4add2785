package ie.calronia.ptsbandroid.ui.activities;

import android.view.View;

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

/** Pays one of the user's bills; the bill list can name the bill (EXTRA_SELECTED_BILL, its id). */
public class PayBillActivity extends PaymentFormActivity {

    public static final String EXTRA_SELECTED_BILL = "PayBillActivity.EXTRA_SELECTED_BILL";
    private static final int REQUEST_CODE_BILLS = 7404;

    private final List<BillTransferAccount> bills = new ArrayList<>();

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
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_pay_bill;
    }

    @Override
    protected void onAccountsLoaded() {
        reference.setVisibility(View.GONE);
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
