package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.view.View;

import com.nearform.ptsb.R;

import java.util.Arrays;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.requests.InternalTransferRequest;

/**
 * A transfer between two of the user's accounts. The account details screen can name the account
 * to pay from (EXTRA_SELECTED_ACCOUNT) or the one to pay to (EXTRA_SELECTED_TO_ACCOUNT, as when
 * paying a Visa bill), each an AccountSummary. A tap on the to side picks it in SelectAccountActivity,
 * which leaves out the account to pay from.
 */
public class InternalTransferActivity extends PaymentFormActivity {

    public static final String EXTRA_SELECTED_TO_ACCOUNT = "InternalTransferActivity.EXTRA_SELECTED_TO_ACCOUNT";

    private static final int REQUEST_CODE_TO_ACCOUNT = 7409;

    /** The account to pay into: named by the caller or picked; null until then. */
    private AccountSummary to;

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_internal_transfer;
    }

    @Override
    protected void onFormCreated() {
        toAccount.setVisibility(View.GONE);
        toPicked.setVisibility(View.VISIBLE);
        toPicked.setOnClickListener(view -> pickAccount(false, to, selectedFromAccount(), REQUEST_CODE_TO_ACCOUNT));
        to = getIntent().getParcelableExtra(EXTRA_SELECTED_TO_ACCOUNT);
        toPicked.setText(accountName(to));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TO_ACCOUNT && resultCode == RESULT_OK && data != null) {
            to = data.getParcelableExtra(SelectAccountActivity.EXTRA_SELECTED_ACCOUNT);
            toPicked.setText(accountName(to));
        }
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        String value = enteredAmount();
        if (from == null || to == null || value == null) {
            return;
        }
        String text = reference.getText().toString().trim();
        InternalTransferRequest request = new InternalTransferRequest(from.getAccountNumber(), to.getAccountNumber(), value, text);
        startReview(request,
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount), getString(R.string.review_row_reference)),
                Arrays.asList(accountName(from), accountName(to), "€" + value, text),
                R.string.review_button_transfer, R.string.review_transfer_success_title,
                R.string.review_transfer_success_message, R.string.review_fail_message, null);
    }
}
