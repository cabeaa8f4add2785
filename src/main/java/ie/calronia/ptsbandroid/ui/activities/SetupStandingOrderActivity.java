/*
 * Reuses the payment form for a monthly standing order: the reference field is hidden and the
 * detail field holds the start date. Payees are requested on resume while none are loaded. They
 * arrive on the bus, where their masked numbers fill the To list in the same order as the payees
 * list, so a selected position indexes that list directly. review checks the date and the
 * selections, then hands a CreateStandingOrderRequest and four review rows to startReview.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.events.ThirdPartyTransferAccountListEvent;
import ie.calronia.api.models.requests.CreateStandingOrderRequest;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import network.api.client.services.ThirdPartyApi;

/**
 * A monthly standing order from one of the user's accounts to a payee, from a start date
 * (yyyy-MM-dd, tomorrow unless changed). The review asks for the texted code.
 */
public class SetupStandingOrderActivity extends PaymentFormActivity {

    /**
     * Tags this screen's payee request, so the subscriber ignores payee lists that answer other
     * requests on the shared bus.
     */
    private static final int REQUEST_CODE_PAYEES = 7406;

    /**
     * Kept in the same order as the To adapter's items, so a list position maps straight to a
     * payee. It is empty until the first answer arrives.
     */
    private final List<ThirdPartyTransferAccount> payees = new ArrayList<>();

    private final Object payeeSubscriber = new Object() {
        @Subscribe
        public void onPayees(ThirdPartyTransferAccountListEvent event) {
            if (event.getRequestCode() != REQUEST_CODE_PAYEES) {
                return;
            }
            // The list is replaced rather than appended, so a repeated answer adds no duplicates
            // and positions stay aligned with the adapter built below.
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
        return R.string.title_activity_setup_standing_order;
    }

    @Override
    protected void onFormCreated() {
        reference.setVisibility(View.GONE);
        detail.setVisibility(View.VISIBLE);
        detail.setHint(R.string.standing_order_start_date_hint);
        detail.setInputType(InputType.TYPE_CLASS_DATETIME);
        // Only an empty field gets the default, so a date already in the field is kept when the
        // form is set up again. plusDays(1) rolls over month and year ends, and toString gives the
        // zero-padded yyyy-MM-dd form.
        if (detail.getText().length() == 0) {
            detail.setText(LocalDate.now().plusDays(1).toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscriber is registered only while the screen is resumed. An answer that arrives
        // while paused is not delivered here; payees then stays empty and the request is sent
        // again on the next resume.
        EventBusHolder.getBus().register(payeeSubscriber);
        // Once payees are loaded no new request is sent, for example on returning from the review
        // screen.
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
        String startDate = detail.getText().toString().trim();
        // The date is checked first, so a bad date shows its error even when other fields are
        // incomplete. LocalDate.parse accepts only yyyy-MM-dd, so a month without its zero padding
        // fails.
        try {
            LocalDate.parse(startDate);
        } catch (DateTimeParseException e) {
            detail.setError(getString(R.string.standing_order_start_date_hint));
            return;
        }
        // Any missing piece stops the review without a message. The position check covers both no
        // selection (-1) and a To list whose payees have not arrived.
        if (from == null || payeePosition < 0 || payeePosition >= payees.size() || value == null) {
            return;
        }
        ThirdPartyTransferAccount payee = payees.get(payeePosition);
        Bundle extras = new Bundle();
        extras.putInt(ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID, R.string.review_destination_standing_order);
        // The frequency is fixed to MONTHLY. The review rows show the amount with a euro sign and
        // the trimmed date as entered. The extra Bundle adds the standing-order destination text
        // to the review's extras.
        startReview(new CreateStandingOrderRequest(from.getAccountNumber(), payee.getId(), value, "MONTHLY", startDate, null),
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.review_row_to),
                        getString(R.string.review_row_amount), getString(R.string.standing_order_start_date_hint)),
                Arrays.asList(accountName(from), payee.getMaskedAccount(), "€" + value, startDate),
                R.string.review_button_add, R.string.review_standing_order_success_title,
                R.string.review_standing_order_success_message, R.string.review_fail_message, extras);
    }
}
