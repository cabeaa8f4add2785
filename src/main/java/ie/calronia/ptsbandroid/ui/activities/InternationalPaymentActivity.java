/*
 * Fetches the user's international payees, lists them in the to spinner, and turns the chosen
 * payee, the from account and the amount into a PerformInternationalTransferRequest that opens in
 * the review. The payee list is requested in onResume only while the local list is empty. The
 * answer arrives as an event on the shared bus, and the subscriber gets it only while registered
 * between onResume and onPause. Spinner rows match the payees list's indexes, and review relies on
 * that to find the chosen payee.
 */
package ie.calronia.ptsbandroid.ui.activities;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.events.InternationalTransferAccountListEvent;
import ie.calronia.api.models.requests.PerformInternationalTransferRequest;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import network.api.client.services.InternationalTransferApi;

/** A payment to one of the user's international payees (the review first shows its charges). */
public class InternationalPaymentActivity extends PaymentFormActivity {

    /**
     * Tags this screen's payee fetch, so the subscriber ignores list events that answer other
     * screens' requests, such as PayeeListActivity's 7421.
     */
    private static final int REQUEST_CODE_PAYEES = 7405;

    private final List<InternationalTransferAccount> payees = new ArrayList<>();

    private final Object payeeSubscriber = new Object() {
        @Subscribe
        public void onPayees(InternationalTransferAccountListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_PAYEES) {
                return;
            }
            // The list is replaced rather than appended to, so a repeated event leaves no
            // duplicates, and the rows below are built in the same order, keeping spinner row i
            // and payees[i] the same payee.
            payees.clear();
            payees.addAll(event.getInternationalTransferAccounts());
            List<String> names = new ArrayList<>();
            for (InternationalTransferAccount payee : payees) {
                // A payee with country "US" and currency "USD" shows as its masked name digits
                // followed by " (US, USD)".
                names.add(payee.getMaskedAccountNameDigits() + " (" + payee.getCountry() + ", " + payee.getCurrency() + ")");
            }
            toAccount.setAdapter(listAdapter(names));
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_international_payment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(payeeSubscriber);
        // Fetched only while empty, so coming back from the review keeps the loaded list and the
        // spinner's selection instead of resetting the adapter.
        if (payees.isEmpty()) {
            InternationalTransferApi.getPayees(AnalyticsTracker.getInstance().getCurrentScreen(),
                    AnalyticsTracker.getInstance().getScreenName(getString(getTitleResId())), REQUEST_CODE_PAYEES);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause; a fetch that finishes while paused is not delivered,
        // so the list stays empty and the next onResume asks again.
        EventBusHolder.getBus().unregister(payeeSubscriber);
        super.onPause();
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        int payeePosition = toAccount.getSelectedItemPosition();
        String value = enteredAmount();
        // Nothing happens while the from account, the payee or a positive amount is missing; the
        // bounds check covers an empty list, where the spinner has no valid selection.
        if (from == null || payeePosition < 0 || payeePosition >= payees.size() || value == null) {
            return;
        }
        InternationalTransferAccount payee = payees.get(payeePosition);
        // The amount row puts the payee's currency code before the value, as in "USD 12.50", where
        // the other forms put a euro sign; no extras are passed.
        startReview(new PerformInternationalTransferRequest(from.getAccountNumber(), payee.getId(), value),
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount)),
                Arrays.asList(accountName(from), payee.getMaskedAccountNameDigits(), payee.getCurrency() + " " + value),
                R.string.review_button_pay, R.string.review_payment_success_title,
                R.string.review_transfer_success_message, R.string.review_fail_message, null);
    }
}
