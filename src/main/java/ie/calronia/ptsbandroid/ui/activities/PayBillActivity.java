package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nearform.ptsb.R;

import java.util.Arrays;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.requests.BillTransferRequest;

/**
 * Pays one of the user's bills, picked in BillListActivity, or one added on the way; the bill payee
 * screen can name the bill (EXTRA_SELECTED_BILL, a BillTransferAccount).
 */
public class PayBillActivity extends PaymentFormActivity {

    public static final String EXTRA_SELECTED_BILL = "PayBillActivity.EXTRA_SELECTED_BILL";
    private static final int REQUEST_CODE_BILLS = 7404;

    private static final int REQUEST_CODE_ADD_BILL = 7408;

    /** The bill to pay: named by the caller, picked or just added; null until then. */
    private BillTransferAccount bill;

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_pay_bill;
    }

    /** A tap on the to side picks the bill in BillListActivity; Add a bill payee opens its screen in the transfer flow. */
    @Override
    protected void onFormCreated() {
        reference.setVisibility(View.GONE);
        toAccount.setVisibility(View.GONE);
        toPicked.setVisibility(View.VISIBLE);
        toPicked.setOnClickListener(view -> startActivityForResult(new Intent(this, BillListActivity.class), REQUEST_CODE_BILLS));
        showBill(getIntent().getParcelableExtra(EXTRA_SELECTED_BILL));
        Button add = findViewById(R.id.payment_add);
        add.setText(R.string.title_activity_add_bill);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(view -> startActivityForResult(new Intent(this, SetupBillPayeeActivity.class)
                .putExtra(SetupBillPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER, true), REQUEST_CODE_ADD_BILL));
    }

    /** The bill picked in the list or just added comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_BILLS || requestCode == REQUEST_CODE_ADD_BILL) && resultCode == RESULT_OK && data != null
                && data.hasExtra(BillListActivity.EXTRA_SELECTED_ACCOUNT)) {
            showBill(data.getParcelableExtra(BillListActivity.EXTRA_SELECTED_ACCOUNT));
        }
    }

    private void showBill(BillTransferAccount picked) {
        bill = picked;
        toPicked.setText(bill == null ? null : bill.getName() + " " + bill.getReference());
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        String value = enteredAmount();
        if (from == null || bill == null || value == null) {
            return;
        }
        startReview(new BillTransferRequest(from.getAccountNumber(), bill.getId(), value),
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount)),
                Arrays.asList(accountName(from), bill.getName() + " " + bill.getReference(), "€" + value),
                R.string.review_button_pay, R.string.review_payment_success_title,
                R.string.review_transfer_success_message, R.string.review_fail_message, null);
    }
}
