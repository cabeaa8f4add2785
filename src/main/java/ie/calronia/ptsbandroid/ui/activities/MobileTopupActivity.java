/*
 * Gives the mobile-number form a DoMobileTopUpRequest and the top-up's title, review alert and
 * success title; the form, the validation and the review come from MobileNumberPaymentActivity.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Parcelable;

import com.nearform.ptsb.R;

import ie.calronia.api.models.requests.DoMobileTopUpRequest;

/** Tops up a mobile phone's credit from one of the user's accounts. */
public class MobileTopupActivity extends MobileNumberPaymentActivity {

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_mobile_topup;
    }

    @Override
    protected Parcelable request(String accountNumber, String mobileNumber, String value) {
        // The arguments pass through in the order the base form gives them: account number, the
        // ten-digit number without spaces, then the two-decimal amount.
        return new DoMobileTopUpRequest(accountNumber, mobileNumber, value);
    }

    @Override
    protected int getAlertMessageResId() {
        return R.string.review_top_up_alert;
    }

    @Override
    protected int getSuccessTitleResId() {
        return R.string.review_top_up_success_title;
    }
}
