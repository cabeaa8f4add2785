/*
 * A shared form for payments to a mobile number: it hides the to spinner and the reference, and
 * reuses the detail field for a phone number. On Next it checks that number before building the
 * subclass's request and opening the review with an alert message. Subclasses supply the request
 * type, the title, the alert text and the success title.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;

import com.nearform.ptsb.R;

import java.util.Arrays;

import ie.calronia.api.models.AccountSummary;

/** A payment to a mobile number (top-up, emergency cash): from account, mobile number and amount. */
public abstract class MobileNumberPaymentActivity extends PaymentFormActivity {

    /** The request that pays value from accountNumber to mobileNumber. */
    protected abstract Parcelable request(String accountNumber, String mobileNumber, String value);

    /**
     * A string resource for the alert text, handed to ReviewConfirmationActivity under
     * EXTRA_ALERT_MESSAGE_RES_ID.
     */
    protected abstract int getAlertMessageResId();

    protected abstract int getSuccessTitleResId();

    @Override
    protected void onFormCreated() {
        toAccount.setVisibility(View.GONE);
        reference.setVisibility(View.GONE);
        detail.setVisibility(View.VISIBLE);
        detail.setHint(R.string.payment_mobile_number_hint);
        detail.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void review() {
        AccountSummary from = selectedFromAccount();
        // Spaces are dropped before the check, so "087 123 4567" becomes "0871234567"; other
        // separators, such as dashes, stay in and fail the pattern.
        String mobileNumber = detail.getText().toString().replace(" ", "");
        String value = enteredAmount();
        // A number is accepted only as exactly ten digits starting with 0. Each failed attempt
        // sets or clears the field's error by the number alone, so a valid number with a missing
        // account or amount clears an old number error.
        if (from == null || value == null || !mobileNumber.matches("0[0-9]{9}")) {
            detail.setError(mobileNumber.matches("0[0-9]{9}") ? null : getString(R.string.payment_mobile_number_hint));
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt(ReviewConfirmationActivity.EXTRA_ALERT_MESSAGE_RES_ID, getAlertMessageResId());
        // The amount row shows the euro sign before the two-decimal value, as in "€10.00".
        startReview(request(from.getAccountNumber(), mobileNumber, value),
                Arrays.asList(getString(R.string.review_row_from), getString(R.string.payment_mobile_number_hint),
                        getString(R.string.review_row_amount)),
                Arrays.asList(accountName(from), mobileNumber, "€" + value),
                R.string.review_button_pay, getSuccessTitleResId(),
                R.string.review_transfer_success_message, R.string.review_fail_message, extras);
    }
}
