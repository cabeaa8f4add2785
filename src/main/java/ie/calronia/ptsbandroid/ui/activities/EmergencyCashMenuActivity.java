/*
 * Fills in MobileNumberPaymentActivity's hooks with emergency cash texts for the title, review
 * alert and success screen, and builds the request that is sent.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Parcelable;

import com.nearform.ptsb.R;

import ie.calronia.api.models.requests.SendEmergencyCashRequest;

/** Sends emergency cash: the person with this mobile number collects it at an ATM. */
public class EmergencyCashMenuActivity extends MobileNumberPaymentActivity {

    @Override
    protected int getTitleResId() {
        return R.string.welcome_menu_emergency_cash;
    }

    @Override
    protected Parcelable request(String accountNumber, String mobileNumber, String value) {
        // The request takes the account, mobile number and amount in the order this method
        // receives them.
        return new SendEmergencyCashRequest(accountNumber, mobileNumber, value);
    }

    @Override
    protected int getAlertMessageResId() {
        return R.string.review_emergency_cash_alert;
    }

    @Override
    protected int getSuccessTitleResId() {
        return R.string.review_emergency_cash_success_title;
    }
}
