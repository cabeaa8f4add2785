package ie.calronia.ptsbandroid.ui.activities;

import com.nearform.ptsb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.requests.InternalTransferRequest;

/**
 * A transfer between two of the user's accounts. The account details screen can name the account
 * to pay from (EXTRA_SELECTED_ACCOUNT) or the one to pay to (EXTRA_SELECTED_TO_ACCOUNT, as when
 * paying a Visa bill), each an AccountSummary.
 */
public class InternalTransferActivity extends PaymentFormActivity {

    public static final String EXTRA_SELECTED_TO_ACCOUNT = "InternalTransferActivity.EXTRA_SELECTED_TO_ACCOUNT";

    /** The accounts the to list shows, in its order: all the user's accounts, the Visa card too. */
    private final List<AccountSummary> toAccounts = new ArrayList<>();

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_internal_transfer;
    }

    @Override
    protected boolean canPayFrom(AccountSummary account) {
        if (account.getAccountType() == AccountSummary.AccountType.ACTIVE || account.getAccountType() == AccountSummary.AccountType.VISA) {
            toAccounts.add(account);
        }
        return super.canPayFrom(account);
    }

    @Override
    protected void onAccountsLoaded() {
        toAccount.setAdapter(listAdapter(accountNames(toAccounts)));
        select(getIntent().getParcelableExtra(EXTRA_SELECTED_TO_ACCOUNT), toAccounts, toAccount);
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        int toPosition = toAccount.getSelectedItemPosition();
        String value = enteredAmount();
        if (from == null || toPosition < 0 || value == null) {
            return;
        }
        AccountSummary to = toAccounts.get(toPosition);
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
