package ie.calronia.ptsbandroid.ui.activities;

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
import network.api.client.services.ThirdPartyApi;

/** A payment from one of the user's accounts to one of their payees. */
public class PaySomeoneBankAccountActivity extends PaymentFormActivity {

    private static final int REQUEST_CODE_PAYEES = 7403;

    private final List<ThirdPartyTransferAccount> payees = new ArrayList<>();

    private final Object payeeSubscriber = new Object() {
        @Subscribe
        public void onPayees(ThirdPartyTransferAccountListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_PAYEES) {
                return;
            }
            payees.clear();
            payees.addAll(event.getThirdPartyTransferAccounts());
            List<String> names = new ArrayList<>();
            for (ThirdPartyTransferAccount payee : payees) {
                names.add(payee.getMaskedAccount());
            }
            toAccount.setAdapter(listAdapter(names));
        }
    };

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_transfer_to_bank_account;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(payeeSubscriber);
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
        if (from == null || payeePosition < 0 || payeePosition >= payees.size() || value == null) {
            return;
        }
        ThirdPartyTransferAccount payee = payees.get(payeePosition);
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
