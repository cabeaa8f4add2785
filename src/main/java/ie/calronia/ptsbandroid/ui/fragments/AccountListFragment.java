/*
 * Lists the user's accounts and opens one when tapped. onResume requests the summaries, and
 * onAccountSummaryList rebuilds the rows when the response with the summaries code arrives. A tap
 * on a current or loan account requests its details, and a mortgage requests its statement. The
 * response is matched by request code and by openingAccount before the details screen starts with
 * the fetched data. Other account types open at once. openingAccount is cleared on success, on an
 * API error, on a network error for either open request, and on resume.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.events.AccountDetailEvent;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.MortgageStatementEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.api.services.AccountsApi;
import ie.calronia.api.services.TransactionApi;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.AmountFormatter;
import ie.calronia.ptsbandroid.ui.activities.AccountDetailsActivity;

/**
 * The user's accounts from the account summaries call: name and last four digits, available
 * balance and balance. A tap opens the account's screen; a current or loan account's details and
 * a mortgage's statement are fetched first and travel with it, as AccountDetailsFragment reads them.
 */
public class AccountListFragment extends PtsbBaseFragment {

    /**
     * Request codes pick this fragment's responses out of the shared bus, which other screens also
     * post to.
     */
    private static final int REQUEST_ACCOUNT_SUMMARIES = 31;
    /** The code AccountDetailsAdapter's footer also waits for. */
    private static final int REQUEST_ACCOUNT_DETAIL = 20;
    private static final int REQUEST_MORTGAGE_STATEMENT = 21;

    private LinearLayout accountList;
    private View progressBar;
    /**
     * Non-null while a details or statement call is outstanding; it blocks further taps and marks
     * which account a response belongs to.
     */
    private AccountSummary openingAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_list, container, false);
        accountList = view.findViewById(R.id.account_list);
        progressBar = view.findViewById(R.id.account_list_progress_bar);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any open still in progress, so a response arriving after the user returns is
        // dropped and taps work again.
        openingAccount = null;
        // Fetched on every resume, so balances are current after returning from an account screen.
        AccountsApi.getAccountSummaries(AnalyticsTracker.getInstance().getApiRequestHeader(),
                AnalyticsTracker.getInstance().getCurrentScreen(), REQUEST_ACCOUNT_SUMMARIES);
    }

    @Subscribe
    public void onAccountSummaryList(AccountSummaryListEvent event) {
        // Responses to other requests on the shared bus are ignored.
        if (event.getRequestCode() != REQUEST_ACCOUNT_SUMMARIES) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Clears the old rows, as each resume delivers a full list again.
        accountList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AccountSummary account : event.getAccountSummaries()) {
            // The name row reads, for example, "Current - 1234" for an account named Current
            // ending 1234.
            View row = inflater.inflate(R.layout.account_list_item, accountList, false);
            ((TextView) row.findViewById(R.id.account_list_item_name)).setText(
                    String.format("%1$s - %2$s", account.getName(), account.getLast4Digits()));
            ((TextView) row.findViewById(R.id.account_list_item_available)).setText(
                    getString(R.string.account_list_available, amount(account, account.getAvailableBalance())));
            ((TextView) row.findViewById(R.id.account_list_item_balance)).setText(
                    getString(R.string.account_list_balance, amount(account, account.getBalance())));
            row.setOnClickListener(v -> openAccount(account));
            accountList.addView(row);
        }
    }

    private String amount(AccountSummary account, String amount) {
        // Only euro accounts use formatEuro; every other currency goes through
        // formatOtherCurrency.
        return account.getCurrencyType() == AccountSummary.CurrencyType.EURO
                ? AmountFormatter.formatEuro(amount) : AmountFormatter.formatOtherCurrency(amount);
    }

    /** One account opens at a time; the next tap counts once its screen is open or its call failed. */
    private void openAccount(AccountSummary account) {
        // Taps are ignored while a previous account is still loading.
        if (openingAccount != null) {
            return;
        }
        // The same header and current-screen pair sent with the summaries call is sent with each
        // open request.
        String page = AnalyticsTracker.getInstance().getApiRequestHeader();
        String previousPage = AnalyticsTracker.getInstance().getCurrentScreen();
        switch (account.getAccountType()) {
            case ACTIVE:
            case LOAN:
                openingAccount = account;
                progressBar.setVisibility(View.VISIBLE);
                TransactionApi.getAccountDetail(page, previousPage, account.getAccountNumber(), REQUEST_ACCOUNT_DETAIL);
                break;
            case DIS_MORTGAGE:
            case HOGAN_MORTGAGE:
                openingAccount = account;
                progressBar.setVisibility(View.VISIBLE);
                TransactionApi.getMortgageStatement(page, previousPage, account.getAccountNumber(), REQUEST_MORTGAGE_STATEMENT);
                break;
            default:
                // Other types, such as VISA, open immediately with only their summary; no spinner
                // is shown and openingAccount stays null.
                startActivity(detailsIntent(account));
        }
    }

    @Subscribe
    public void onAccountDetail(AccountDetailEvent event) {
        // openingAccount is null when an error or a resume has already cleared it; a late response
        // then opens nothing.
        if (event.getRequestCode() == REQUEST_ACCOUNT_DETAIL && openingAccount != null) {
            Intent intent = detailsIntent(openingAccount);
            // The details and both transaction lists travel separately; the lists are copied into
            // ArrayLists because putParcelableArrayListExtra takes only that type.
            intent.putExtra(AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL, event.getAccountDetail());
            intent.putParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS,
                    new ArrayList<>(event.getAccountDetail().getPendingTransactions()));
            intent.putParcelableArrayListExtra(AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS,
                    new ArrayList<>(event.getAccountDetail().getStandardTransactions()));
            opened(intent);
        }
    }

    @Subscribe
    public void onMortgageStatement(MortgageStatementEvent event) {
        if (event.getRequestCode() == REQUEST_MORTGAGE_STATEMENT && openingAccount != null) {
            Intent intent = detailsIntent(openingAccount);
            intent.putExtra(AccountDetailsActivity.EXTRA_ACCOUNT_MORTGAGE_STATEMENT, event.getMortgageStatement());
            opened(intent);
        }
    }

    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        // Clears the open state for an API error of any request code, including the summaries
        // call, and then lets the base class handle it.
        progressBar.setVisibility(View.GONE);
        openingAccount = null;
        super.handleApiErrorResponse(event);
    }

    @Subscribe
    public void onNetworkError(NetworkErrorResponseReceivedEvent event) {
        // Only the two open requests reset state here; a network error on the summaries call
        // changes nothing in this method.
        if (event.getRequestCode() == REQUEST_ACCOUNT_DETAIL || event.getRequestCode() == REQUEST_MORTGAGE_STATEMENT) {
            progressBar.setVisibility(View.GONE);
            openingAccount = null;
        }
    }

    private void opened(Intent intent) {
        progressBar.setVisibility(View.GONE);
        // Cleared before starting the screen, so a tap counts again as soon as the user comes
        // back.
        openingAccount = null;
        startActivity(intent);
    }

    /** Accounts with transactions get the More menu and the footer's load more. */
    private Intent detailsIntent(AccountSummary account) {
        // Takes a different path from openAccount's switch: a VISA account opens directly yet gets
        // both buttons, while either mortgage type gets neither.
        boolean hasTransactions = account.getAccountType() == AccountSummary.AccountType.ACTIVE
                || account.getAccountType() == AccountSummary.AccountType.VISA
                || account.getAccountType() == AccountSummary.AccountType.LOAN;
        Intent intent = new Intent(getActivity(), AccountDetailsActivity.class);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra(AccountDetailsActivity.EXTRA_ACCOUNT_SUMMARY, (Parcelable) account);
        intent.putExtra(AccountDetailsActivity.EXTRA_SHOW_MORE_BUTTON, hasTransactions);
        intent.putExtra(AccountDetailsActivity.EXTRA_SHOW_MORE_TRANSACTIONS_BUTTON, hasTransactions);
        return intent;
    }
}
