package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.nearform.ptsb.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.ptsbandroid.ui.fragments.SelectAccountFragment;

/**
 * The form of a payment (transfer, payee, bill, top-up, ...): the account to pay from (picked in
 * SelectAccountActivity), a choice of where to, an amount and a reference. Next builds the request
 * and opens ReviewConfirmationActivity with it; "pay again" there clears the amount and reference.
 */
public abstract class PaymentFormActivity extends LoggedInRedirectActivity {

    /** The account to pay from, an AccountSummary (as the account details screen names it). */
    public static final String EXTRA_SELECTED_ACCOUNT = SelectAccountActivity.EXTRA_SELECTED_ACCOUNT;
    private static final int REQUEST_CODE_FROM_ACCOUNT = 7401;
    protected static final int REQUEST_CODE_REVIEW = 7402;

    protected TextView fromAccount;
    protected Spinner toAccount;
    /** The account or bill to pay into, where another screen picks it (hidden unless a form shows it). */
    protected TextView toPicked;
    protected EditText detail;
    protected EditText amount;
    protected EditText reference;
    /** The account to pay from: named by the caller or picked; null until then. */
    private AccountSummary from;

    /** The screen's title. */
    protected abstract int getTitleResId();

    /** Builds the request from the form and opens the review, or says what is missing. */
    protected abstract void review();

    /** The form's views are found; a kind of payment shows, hides or fills its own here. */
    protected void onFormCreated() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_payment_form;
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setTitle(getTitleResId());
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        fromAccount = findViewById(R.id.payment_from_account);
        toAccount = findViewById(R.id.payment_to_account);
        toPicked = findViewById(R.id.payment_to_picked);
        detail = findViewById(R.id.payment_detail);
        amount = findViewById(R.id.payment_amount);
        reference = findViewById(R.id.payment_reference);
        Button next = findViewById(R.id.payment_next);
        next.setOnClickListener(view -> review());
        from = getIntent().getParcelableExtra(EXTRA_SELECTED_ACCOUNT);
        fromAccount.setText(accountName(from));
        fromAccount.setOnClickListener(view -> pickAccount(true, from, null, REQUEST_CODE_FROM_ACCOUNT));
        onFormCreated();
    }

    /** The chosen account to pay from, null when there is none. */
    protected AccountSummary selectedFromAccount() {
        return from;
    }

    /**
     * Opens SelectAccountActivity for the account to pay from (isSource) or into, with the selected
     * one checked and the other side's account left out.
     */
    protected void pickAccount(boolean isSource, AccountSummary selected, AccountSummary other, int requestCode) {
        startActivityForResult(new Intent(this, SelectAccountActivity.class)
                .putExtra(SelectAccountActivity.EXTRA_IS_SOURCE, isSource)
                .putExtra(SelectAccountActivity.EXTRA_SERVICE_TYPE, SelectAccountFragment.ServiceType.INTERNAL_TRANSFER)
                .putExtra(SelectAccountActivity.EXTRA_SELECTED_ACCOUNT, selected == null ? null : selected.getAccountNumber())
                .putExtra(SelectAccountActivity.EXTRA_FILTER_MATCH_ACCOUNT, other == null ? null : other.getAccountNumber()), requestCode);
    }

    /** The amount entered with two decimals, or null when it is no amount above zero. */
    protected String enteredAmount() {
        try {
            BigDecimal value = new BigDecimal(amount.getText().toString().trim()).setScale(2, RoundingMode.HALF_UP);
            return value.signum() > 0 ? value.toPlainString() : null;
        } catch (NumberFormatException e) {
            amount.setError(getString(R.string.payment_amount_hint));
            return null;
        }
    }

    protected static String accountName(AccountSummary account) {
        return account == null ? null : account.getName() + " ~" + account.getLast4Digits();
    }

    protected ArrayAdapter<String> listAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Opens the review of request: rows of names and values, the screen's titles, its action
     * button, and the success message (formatted with the bank's reference) and failure title.
     */
    protected void startReview(Parcelable request, List<String> names, List<String> values, int actionButtonResId,
                               int successTitleResId, int successMessageResId, int failMessageResId, Bundle extras) {
        Intent intent = ReviewConfirmationActivity.reviewIntent(this, request, names, values, actionButtonResId,
                successTitleResId, successMessageResId, failMessageResId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, REQUEST_CODE_REVIEW);
    }

    /**
     * The account picked to pay from is shown. "Pay again" from the review clears the amount and
     * reference; edit keeps the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FROM_ACCOUNT && resultCode == RESULT_OK && data != null) {
            from = data.getParcelableExtra(SelectAccountActivity.EXTRA_SELECTED_ACCOUNT);
            fromAccount.setText(accountName(from));
        }
        if (requestCode == REQUEST_CODE_REVIEW && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("ReviewConfirmationFragment.RESULT_DATA_CLEAR_IBAN_AND_BIC", false)) {
            amount.setText("");
            reference.setText("");
        }
    }

}
