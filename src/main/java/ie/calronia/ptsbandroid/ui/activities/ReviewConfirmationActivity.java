/*
 * Hosts ReviewConfirmationFragment behind a back arrow and passes the intent's extras, whole, as
 * the fragment's arguments. reviewIntent packs the extras most reviews share. Back presses reach
 * the fragment first, and the activity handles only those the fragment declines. After recreation,
 * the fragment is looked up in the container again rather than built anew.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.nearform.ptsb.R;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.ptsbandroid.ui.fragments.ReviewConfirmationFragment;

/**
 * Reviews a payment request and sends it (ReviewConfirmationFragment). The payment screens start
 * it for a result with the request under EXTRA_REQUEST, the rows to review (EXTRA_FIELD_NAME and
 * EXTRA_FIELD_VALUES) and the string ids of its titles, messages and buttons.
 */
public class ReviewConfirmationActivity extends LoggedInRedirectActivity {

    /**
     * These strings are the Bundle keys themselves. The screens that fill the intent and the
     * fragment reading its arguments must use these same constants, or a value is silently missing
     * on the other side.
     */
    public static final String EXTRA_REQUEST = "ReviewConfirmationActivity.EXTRA_REQUEST";
    public static final String EXTRA_CALLING_ACTIVITY = "ReviewConfirmationActivity.EXTRA_CALLING_ACTIVITY";
    public static final String EXTRA_MENU_ACTIVITY = "ReviewConfirmationActivity.EXTRA_MENU_ACTIVITY";
    public static final String EXTRA_FIELD_NAME = "ReviewConfirmationActivity.EXTRA_FIELD_NAME";
    public static final String EXTRA_FIELD_VALUES = "ReviewConfirmationActivity.EXTRA_FIELD_VALUES";
    public static final String EXTRA_TITLE_REVIEW_RES_ID = "ReviewConfirmationActivity.EXTRA_TITLE_REVIEW_RES_ID";
    public static final String EXTRA_TITLE_PERFORMING_RES_ID = "ReviewConfirmationActivity.EXTRA_TITLE_PERFORMING_RES_ID";
    public static final String EXTRA_TITLE_SUCCESS_RES_ID = "ReviewConfirmationActivity.EXTRA_TITLE_SUCCESS_RES_ID";
    public static final String EXTRA_TITLE_FAIL_RES_ID = "ReviewConfirmationActivity.EXTRA_TITLE_FAIL_RES_ID";
    public static final String EXTRA_TRANSFER_DESTINATION_RES_ID = "ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID";
    public static final String EXTRA_ACTION_BUTTON_RES_ID = "ReviewConfirmationActivity.EXTRA_ACTION_BUTTON_RES_ID";
    public static final String EXTRA_ALERT_MESSAGE_RES_ID = "ReviewConfirmationActivity.EXTRA_ALERT_MESSAGE_RES_ID";
    public static final String EXTRA_SUCCESS_TITLE_RES_ID = "ReviewConfirmationActivity.EXTRA_SUCCESS_TITLE_RES_ID";
    public static final String EXTRA_SUCCESS_MESSAGE_RES_ID = "ReviewConfirmationActivity.EXTRA_SUCCESS_MESSAGE_RES_ID";
    public static final String EXTRA_FAIL_MESSAGE_RES_ID = "ReviewConfirmationActivity.EXTRA_FAIL_MESSAGE_RES_ID";
    public static final String EXTRA_REPEAT_BUTTON_RES_ID = "ReviewConfirmationActivity.EXTRA_REPEAT_BUTTON_RES_ID";
    public static final String EXTRA_IS_CALLED_BY_TRANSFER = "ReviewConfirmationActivity.EXTRA_IS_CALLED_BY_TRANSFER";
    public static final String EXTRA_DISPLAY_VISA_LOGO = "ReviewConfirmationActivity.EXTRA_DISPLAY_VISA_LOGO";
    public static final String EXTRA_DISPLAY_PAY_AGAIN_BUTTON = "ReviewConfirmationActivity.EXTRA_DISPLAY_PAY_AGAIN_BUTTON";
    public static final String EXTRA_DISPLAY_TRANSFER_FLOW_CONTINUE_BUTTON = "ReviewConfirmationActivity.EXTRA_DISPLAY_TRANSFER_FLOW_CONTINUE_BUTTON";

    /**
     * Held so onBackPressed can ask the fragment first. It is null if nothing is found in
     * R.id.container_body after recreation.
     */
    private ReviewConfirmationFragment<?> fragment;

    /**
     * The review of a request: its rows, the usual review titles, the action button and the
     * success and failure texts. Other extras are the caller's to add.
     */
    public static Intent reviewIntent(Context context, Parcelable request, List<String> names, List<String> values,
                                      int actionButtonResId, int successTitleResId, int successMessageResId, int failMessageResId) {
        // The lists are copied because putStringArrayListExtra takes only an ArrayList. The four
        // title ids are fixed review strings, while the action button and the success and failure
        // texts come from the caller.
        return new Intent(context, ReviewConfirmationActivity.class)
                .putExtra(EXTRA_REQUEST, request)
                .putStringArrayListExtra(EXTRA_FIELD_NAME, new ArrayList<>(names))
                .putStringArrayListExtra(EXTRA_FIELD_VALUES, new ArrayList<>(values))
                .putExtra(EXTRA_TITLE_REVIEW_RES_ID, R.string.review_title)
                .putExtra(EXTRA_TITLE_PERFORMING_RES_ID, R.string.review_performing_title)
                .putExtra(EXTRA_TITLE_SUCCESS_RES_ID, R.string.review_success_title)
                .putExtra(EXTRA_TITLE_FAIL_RES_ID, R.string.review_fail_title)
                .putExtra(EXTRA_ACTION_BUTTON_RES_ID, actionButtonResId)
                .putExtra(EXTRA_SUCCESS_TITLE_RES_ID, successTitleResId)
                .putExtra(EXTRA_SUCCESS_MESSAGE_RES_ID, successMessageResId)
                .putExtra(EXTRA_FAIL_MESSAGE_RES_ID, failMessageResId);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        // The back arrow makes the home button call onBackPressed, so a tap on it goes through the
        // same fragment check as the device's back key.
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        // On first creation the fragment is made and added. On recreation the fragment manager has
        // already restored it, and adding another would put a second copy in the container.
        if (savedInstanceState == null) {
            fragment = ReviewConfirmationFragment.newInstance();
            // The extras Bundle goes in as it is, carrying the request, the review rows and every
            // string id to the fragment.
            fragment.setArguments(getIntent().getExtras());
            setInitialFragment(fragment);
        } else {
            // Recovers the restored fragment so back handling still reaches it. The cast expects
            // this container to hold only the review fragment.
            fragment = (ReviewConfirmationFragment<?>) getSupportFragmentManager().findFragmentById(R.id.container_body);
        }
    }

    /** While a request runs back does nothing; after it, the fragment decides where back goes. */
    @Override
    public void onBackPressed() {
        // The fragment returns true when it has dealt with the press itself. A null fragment or a
        // false answer falls through to the inherited back handling.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
