package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.services.AccountsApi;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;

/**
 * The form of a payment (transfer, payee, bill, top-up, ...): the user's accounts to pay from, a
 * choice of where to, an amount and a reference. Next builds the request and opens
 * ReviewConfirmationActivity with it; "pay again" there clears the amount and reference.
 */
public abstract class PaymentFormActivity extends LoggedInRedirectActivity {

    /** The account to pay from, an AccountSummary (as the account details screen names it). */
    public static final String EXTRA_SELECTED_ACCOUNT = SelectAccountActivity.EXTRA_SELECTED_ACCOUNT;
    private static final int REQUEST_CODE_ACCOUNTS = 7401;
    protected static final int REQUEST_CODE_REVIEW = 7402;

    protected Spinner fromAccount;
    protected Spinner toAccount;
    protected EditText detail;
    protected EditText amount;
    protected EditText reference;
    /** The accounts the from list shows, in its order. */
    protected final List<AccountSummary> accounts = new ArrayList<>();
    private boolean accountsRequested;

    private final Object accountSubscriber = new Object() {
        @Subscribe
        public void onAccountSummaryList(AccountSummaryListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_ACCOUNTS) {
                return;
            }
            accounts.clear();
            for (AccountSummary account : event.getAccountSummaries()) {
                if (canPayFrom(account)) {
                    accounts.add(account);
                }
            }
            fromAccount.setAdapter(listAdapter(accountNames(accounts)));
            select(getIntent().getParcelableExtra(EXTRA_SELECTED_ACCOUNT), accounts, fromAccount);
            onAccountsLoaded();
        }
    };

    /** The screen's title. */
    protected abstract int getTitleResId();

    /** Builds the request from the form and opens the review, or says what is missing. */
    protected abstract void review();

    /** Whether the from list offers this account: the user's current and deposit accounts. */
    protected boolean canPayFrom(AccountSummary account) {
        return account.getAccountType() == AccountSummary.AccountType.ACTIVE;
    }

    /** The accounts are in the from list. */
    protected void onAccountsLoaded() {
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
        detail = findViewById(R.id.payment_detail);
        amount = findViewById(R.id.payment_amount);
        reference = findViewById(R.id.payment_reference);
        Button next = findViewById(R.id.payment_next);
        next.setOnClickListener(view -> review());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(accountSubscriber);
        if (!accountsRequested) {
            accountsRequested = true;
            AccountsApi.getAccountSummaries(AnalyticsTracker.getInstance().getCurrentScreen(),
                    AnalyticsTracker.getInstance().getScreenName(getString(getTitleResId())), REQUEST_CODE_ACCOUNTS);
        }
    }

    @Override
    protected void onPause() {
        EventBusHolder.getBus().unregister(accountSubscriber);
        super.onPause();
    }

    /** The chosen account to pay from, null when there is none. */
    protected AccountSummary selectedFromAccount() {
        int position = fromAccount.getSelectedItemPosition();
        return position >= 0 && position < accounts.size() ? accounts.get(position) : null;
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

    /** Selects the account wanted (by its number) in the spinner that lists accounts, if it is there. */
    protected static void select(AccountSummary wanted, List<AccountSummary> accounts, Spinner spinner) {
        for (int i = 0; wanted != null && i < accounts.size(); i++) {
            if (accounts.get(i).getAccountNumber().equals(wanted.getAccountNumber())) {
                spinner.setSelection(i);
            }
        }
    }

    protected static String accountName(AccountSummary account) {
        return account.getName() + " ~" + account.getLast4Digits();
    }

    protected static List<String> accountNames(List<AccountSummary> accounts) {
        List<String> names = new ArrayList<>();
        for (AccountSummary account : accounts) {
            names.add(accountName(account));
        }
        return names;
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
        Intent intent = new Intent(this, ReviewConfirmationActivity.class);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_REQUEST, request);
        intent.putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_NAME, new ArrayList<>(names));
        intent.putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_VALUES, new ArrayList<>(values));
        intent.putExtra(ReviewConfirmationActivity.EXTRA_TITLE_REVIEW_RES_ID, R.string.review_title);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_TITLE_PERFORMING_RES_ID, R.string.review_performing_title);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_TITLE_SUCCESS_RES_ID, R.string.review_success_title);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_TITLE_FAIL_RES_ID, R.string.review_fail_title);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_ACTION_BUTTON_RES_ID, actionButtonResId);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_SUCCESS_TITLE_RES_ID, successTitleResId);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_SUCCESS_MESSAGE_RES_ID, successMessageResId);
        intent.putExtra(ReviewConfirmationActivity.EXTRA_FAIL_MESSAGE_RES_ID, failMessageResId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, REQUEST_CODE_REVIEW);
    }

    /** "Pay again" from the review clears the amount and reference; edit keeps the form as it was. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REVIEW && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("ReviewConfirmationFragment.RESULT_DATA_CLEAR_IBAN_AND_BIC", false)) {
            amount.setText("");
            reference.setText("");
        }
    }

}
