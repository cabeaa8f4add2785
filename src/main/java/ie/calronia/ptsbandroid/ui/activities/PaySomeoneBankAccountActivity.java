/*
 * Pays one of the user's third-party payees. The payee list is fetched on resume while it is
 * empty, the masked accounts fill the to spinner, and the chosen payee goes into a
 * ThirdPartyTransferRequest, with the trimmed reference, for review. Add payee opens
 * SetupThirdPartyPayeeActivity for a result. The returned payee is kept in addedPayee and the
 * local list is cleared, so the next onResume fetches again and the subscriber selects the new
 * payee once it appears. Events reach the subscriber only between onResume and onPause, and the
 * request-code check skips answers meant for other screens.
 */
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
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.events.ThirdPartyTransferAccountListEvent;
import ie.calronia.api.models.requests.ThirdPartyTransferRequest;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.models.PayeeListItem;
import network.api.client.services.ThirdPartyApi;

/** A payment from one of the user's accounts to one of their payees, or to a payee added on the way. */
public class PaySomeoneBankAccountActivity extends PaymentFormActivity {

    /**
     * Tags the list fetch; the subscriber ignores list events that carry any other code.
     */
    private static final int REQUEST_CODE_PAYEES = 7403;

    /**
     * Differs from the base class's 7401 and 7402, so this onActivityResult and
     * PaymentFormActivity's each act only on their own results.
     */
    private static final int REQUEST_CODE_ADD_PAYEE = 7407;

    /**
     * Index i holds the payee shown at spinner row i; review and the selection of the added payee
     * both rely on this.
     */
    private final List<ThirdPartyTransferAccount> payees = new ArrayList<>();
    /** The payee just added from here, selected once the list has it. */
    private ThirdPartyTransferAccount addedPayee;

    private final Object payeeSubscriber = new Object() {
        @Subscribe
        public void onPayees(ThirdPartyTransferAccountListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_PAYEES) {
                return;
            }
            // Replaced rather than appended to, so a repeated event leaves no duplicates, and the
            // names below keep the same order.
            payees.clear();
            payees.addAll(event.getThirdPartyTransferAccounts());
            List<String> names = new ArrayList<>();
            for (ThirdPartyTransferAccount payee : payees) {
                names.add(payee.getMaskedAccount());
            }
            toAccount.setAdapter(listAdapter(names));
            // The match uses ThirdPartyTransferAccount's equals, so the added payee is selected
            // only if a fetched copy compares equal to the one returned. addedPayee is never
            // cleared, so each later fetch selects it again.
            if (addedPayee != null && payees.contains(addedPayee)) {
                toAccount.setSelection(payees.indexOf(addedPayee));
            }
        }
    };

    /** Add a payee opens the add-payee screen in the transfer flow; the new payee comes back here. */
    @Override
    protected void onFormCreated() {
        Button add = findViewById(R.id.payment_add);
        add.setText(R.string.welcome_menu_add_payee);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(view -> {
            // The from account chosen so far is passed on, or null when there is none yet.
            AccountSummary from = selectedFromAccount();
            startActivityForResult(new Intent(this, SetupThirdPartyPayeeActivity.class)
                    .putExtra(SetupThirdPartyPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER, true)
                    .putExtra(SetupThirdPartyPayeeActivity.EXTRA_SELECTED_FROM_ACCOUNT, from == null ? null : from.getAccountNumber()),
                    REQUEST_CODE_ADD_PAYEE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the add-payee screen that carries a PayeeListItem under
        // PayeeListActivity's key is used; other codes are handled by the base class above.
        if (requestCode == REQUEST_CODE_ADD_PAYEE && resultCode == RESULT_OK && data != null
                && data.hasExtra(PayeeListActivity.EXTRA_SELECTED_ACCOUNT)) {
            PayeeListItem item = data.getParcelableExtra(PayeeListActivity.EXTRA_SELECTED_ACCOUNT);
            addedPayee = item.getThirdPartyAccount();
            // Android calls onActivityResult before onResume when the screen comes back, so this
            // empty list makes onResume fetch again.
            payees.clear(); // the list is fetched again on resume, with the new payee
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_transfer_to_bank_account;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(payeeSubscriber);
        // Fetched only while empty, which after an added payee means once more, right after
        // onActivityResult.
        if (payees.isEmpty()) {
            ThirdPartyApi.getPayees(AnalyticsTracker.getInstance().getCurrentScreen(),
                    AnalyticsTracker.getInstance().getScreenName(getString(getTitleResId())), REQUEST_CODE_PAYEES);
        }
    }

    @Override
    protected void onPause() {
        EventBusHolder.getBus().unregister(payeeSubscriber);
        super.onPause();
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        int payeePosition = toAccount.getSelectedItemPosition();
        String value = enteredAmount();
        // Nothing happens while the from account, the payee or a positive amount is missing; the
        // bounds check covers a spinner with no valid selection or a list cleared after adding a
        // payee.
        if (from == null || payeePosition < 0 || payeePosition >= payees.size() || value == null) {
            return;
        }
        ThirdPartyTransferAccount payee = payees.get(payeePosition);
        // The reference is trimmed and may be empty. It is sent as it is and shown as a fourth
        // review row, which the other forms here leave out.
        String text = reference.getText().toString().trim();
        ThirdPartyTransferRequest request = new ThirdPartyTransferRequest(from.getAccountNumber(), payee.getId(), value, text);
        startReview(request,
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount), getString(R.string.review_row_reference)),
                Arrays.asList(accountName(from), payee.getMaskedAccount(), "€" + value, text),
                R.string.review_button_pay, R.string.review_payment_success_title,
                R.string.review_transfer_success_message, R.string.review_fail_message, null);
    }
}
