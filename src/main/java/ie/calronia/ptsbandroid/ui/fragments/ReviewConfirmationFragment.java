/*
 * Runs the review-and-confirm step for one banking request: it shows the request as up to eleven
 * label/value rows, sends it to the API that matches its runtime type, optionally collects a
 * verification code, and then shows a success or failure layout. onViewCreated copies the
 * arguments into Icepick @State fields, fills the rows and draws the view for progressState. A
 * button click leads to submitRequest, which tries the VPP, add and direct handlers in turn.
 * Replies come back as Otto @Subscribe events or error callbacks, which move progressState and
 * redraw. progressState is the shared state that gates every button, the back key and analytics.
 * Numeric request codes link each reply to the call that sent it.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;
import com.swrve.sdk.SwrveSDKBase;

import network.api.client.services.BillApi;
import network.api.client.services.EmergencyCashApi;
import network.api.client.services.InternalTransferApi;
import network.api.client.services.InternationalTransferApi;
import network.api.client.services.MobileTopUpApi;
import network.api.client.services.StandingOrderApi;
import network.api.client.services.ThirdPartyApi;
import network.api.client.services.VppPaymentApi;

import icepick.State;

import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.BillTransferAccountListEvent;
import ie.calronia.api.models.events.BillTransferResponseEvent;
import ie.calronia.api.models.events.NetworkErrorResponseReceivedEvent;
import ie.calronia.api.models.events.PerformInternationalTransferResponseEvent;
import ie.calronia.api.models.events.SendEmergencyCashResponseEvent;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.api.models.events.ThirdPartyTransferAccountListEvent;
import ie.calronia.api.models.events.TransferResponseEvent;
import ie.calronia.api.models.events.VppVisa2FAResponseEvent;
import ie.calronia.api.models.events.VppVisaResponseEvent;
import ie.calronia.api.models.requests.AddBillRequest;
import ie.calronia.api.models.requests.AddPayeeRequest;
import ie.calronia.api.models.requests.BillTransferRequest;
import ie.calronia.api.models.requests.CodeConfirmedRequest;
import ie.calronia.api.models.requests.CreateStandingOrderRequest;
import ie.calronia.api.models.requests.DoMobileTopUpRequest;
import ie.calronia.api.models.requests.InternalTransferRequest;
import ie.calronia.api.models.requests.PerformInternationalTransferRequest;
import ie.calronia.api.models.requests.SendEmergencyCashRequest;
import ie.calronia.api.models.requests.ThirdPartyTransferRequest;
import ie.calronia.api.models.requests.VppSendPaymentRequest;
import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.ValidationError;
import ie.calronia.api.models.responses.VppVisa2FAResponse;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.DialogHelper;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.models.PayeeListItem;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.activities.BillListActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.PayeeListActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;
import ie.calronia.ptsbandroid.ui.dialogs.ActionCancelDialog;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;
import ie.calronia.ptsbandroid.ui.fragments.sca.BaseScaFragment;

import java.util.ArrayList;

/**
 * T is the Parcelable request type passed in the arguments; the code still branches on the request
 * with instanceof, so T only affects the unchecked cast in onViewCreated.
 */
public class ReviewConfirmationFragment <T extends Parcelable> extends BaseScaFragment {

	/**
	 * Hidden until onViewCreated has filled the rows, then made visible at the end of that method.
	 */
	@BindView(R.id.sv_root) ScrollView mSvRoot;
	/**
	 * Eleven title rows paired with the eleven value rows below; onViewCreated fills the first
	 * fieldNames.size() pairs and hides the rest.
	 */
	@BindView(R.id.tv_title_row_1) TextView mTvTitleRow1;
	@BindView(R.id.tv_title_row_2) TextView mTvTitleRow2;
	@BindView(R.id.tv_title_row_3) TextView mTvTitleRow3;
	@BindView(R.id.tv_title_row_4) TextView mTvTitleRow4;
	@BindView(R.id.tv_title_row_5) TextView mTvTitleRow5;
	@BindView(R.id.tv_title_row_6) TextView mTvTitleRow6;
	@BindView(R.id.tv_title_row_7) TextView mTvTitleRow7;
	@BindView(R.id.tv_title_row_8) TextView mTvTitleRow8;
	@BindView(R.id.tv_title_row_9) TextView mTvTitleRow9;
	@BindView(R.id.tv_title_row_10) TextView mTvTitleRow10;
	@BindView(R.id.tv_title_row_11) TextView mTvTitleRow11;
	/**
	 * Value rows; they are also kept in valueViews so updateTitleBar can colour every one of them
	 * when the flow fails.
	 */
	@BindView(R.id.tv_value_row_1) TextView mTvValueRow1;
	@BindView(R.id.tv_value_row_2) TextView mTvValueRow2;
	@BindView(R.id.tv_value_row_3) TextView mTvValueRow3;
	@BindView(R.id.tv_value_row_4) TextView mTvValueRow4;
	@BindView(R.id.tv_value_row_5) TextView mTvValueRow5;
	@BindView(R.id.tv_value_row_6) TextView mTvValueRow6;
	@BindView(R.id.tv_value_row_7) TextView mTvValueRow7;
	@BindView(R.id.tv_value_row_8) TextView mTvValueRow8;
	@BindView(R.id.tv_value_row_9) TextView mTvValueRow9;
	@BindView(R.id.tv_value_row_10) TextView mTvValueRow10;
	@BindView(R.id.tv_value_row_11) TextView mTvValueRow11;

	/**
	 * Heading of the code-entry block; showVppTwoFa replaces it with the last-four-digits prompt.
	 */
	@BindView(R.id.tv_conf_title) TextView mTvConfTitle;
	/**
	 * Body text of the code-entry block, set either by showMobileHint (SMS hint) or by
	 * showVppTwoFa (the server's message).
	 */
	@BindView(R.id.tv_body) TextView mTvBody;

	/**
	 * Shown in REVIEW only for mobile top-up and emergency cash requests, together with
	 * mTvAlertMessage.
	 */
	@BindView(R.id.fl_information_box) FrameLayout mFlInformationBox;
	@BindView(R.id.tv_alert_message) TextView mTvAlertMessage;

	@BindView(R.id.container_2fa) ViewGroup mContainer2Fa; // two factor authentication progress
	@BindView(R.id.et_2fa_code) EditText mEt2FaCode; // enter two factor authentication code here
	@BindView(R.id.vg_top_up_message) ViewGroup mVgTopUpMessage; //message to display for top up
	/**
	 * Tapping this row opens the soft keyboard on mEt2FaCode after a short delay (see
	 * onCodeFieldClick).
	 */
	@BindView(R.id.rl_2fa_code) RelativeLayout mRl2FaCode;

	@BindView(R.id.container_status) FrameLayout mContainerStatus; // fail/success
	@BindView(R.id.container_failed) RelativeLayout mContainerFailed; // fail details
	@BindView(R.id.container_successful) RelativeLayout mContainerSuccessful; // success details

	/**
	 * Holds the footer buttons for the end states; showSuccess, updateViewsForState and
	 * handleApiErrorResponse toggle the buttons inside it.
	 */
	@BindView(R.id.container_footer) FrameLayout mContainerFooter;
	@BindView(R.id.container_action_button) FrameLayout mContainerActionButton;
	@BindView(R.id.tv_btn_action) TextView mTvBtnAction;
	@BindView(R.id.btn_action) RelativeLayout mBtnAction;
	/**
	 * Enabled only when the entered code has the required length; see updateConfirmButton.
	 */
	@BindView(R.id.btn_confirm) RelativeLayout mBtnConfirm;
	/**
	 * Shown instead of the done button when isCalledByTransfer is true; a click returns the newly
	 * added payee or bill to the calling flow.
	 */
	@BindView(R.id.btn_transfer_flow_continue) RelativeLayout mBtnTransferFlowContinue;
	@BindView(R.id.tv_btn_transfer_flow_continue) TextView mTvTransferFlowContinue;
	@BindView(R.id.btn_cancel) RelativeLayout mBtnCancel;
	@BindView(R.id.btn_edit) RelativeLayout mBtnEdit;
	@BindView(R.id.btn_done) RelativeLayout mBtnDone;

	/**
	 * Shown while any request step runs, whatever the request type.
	 */
	@BindView(R.id.mobile_top_up_loading_view) ProgressBar mProgressBar;

	@BindView(R.id.visa_logo_container) RelativeLayout mVisaLogoContainer;

	/**
	 * Bound to the done button's label view; onViewCreated sets its text from successTitleResId.
	 */
	@BindView(R.id.tv_btn_done) TextView mTvSuccessTitle;
	/**
	 * Bound to the cancel button's label view; onViewCreated sets it from failMessageResId and the
	 * NETWORK_ERROR state replaces it with the timeout title.
	 */
	@BindView(R.id.tv_btn_cancel) TextView mTvFailTitle;

	@BindView(R.id.tv_success_message) TextView mTvSuccessMessage;
	@BindView(R.id.tv_fail_message) TextView mTvFailMessage;

	/**
	 * Read from the arguments and used only to show or hide mVisaLogoContainer.
	 */
	@State boolean shouldShowVisaLogo;

	/**
	 * Baseline lists fetched with request code 110 before the add call; once the add succeeds and
	 * the list is fetched again with code 120, the entry missing from this baseline is taken as
	 * the new one.
	 */
	@State ArrayList<BillTransferAccount> billTransferAccountArrayList;
	@State ArrayList<ThirdPartyTransferAccount> thirdPartyTransferAccountArrayList;

	/**
	 * The request under review, read from EXTRA_REQUEST; its runtime class picks the API call, the
	 * analytics screens, the messages and whether a code step exists.
	 */
	@State T request;
	/**
	 * Fully qualified class name that buttonConfirmPaymentClicked loads with Class.forName; when
	 * null or empty, MainActivity is used instead.
	 */
	@State String menuActivityClass;

	@State String actionReturnMessage; // holds the error message if request fails or the success message on success
	/**
	 * Recomputed by updateConfirmButton each time the code text changes, and read by the text
	 * watcher to decide whether to track the digits-entered event.
	 */
	@State boolean mConfirmButtonEnabled = false;
	/**
	 * Set to true only when a VPP payment is sent; handleApiErrorResponse then lets
	 * getPtsbActivity().showError send the user back to code entry instead of failing.
	 */
	@State boolean is2Fa = false;
	/**
	 * Set by showVppTwoFa; it changes the required code length in updateConfirmButton from 6 to 4.
	 */
	@State boolean mVpp2Fa = false;
	/**
	 * Passed straight to setText(int) in onViewCreated, so the caller must supply a real string id
	 * in place of the -1 default.
	 */
	@State int actionButtonResId = -1;

	/**
	 * Starts at REVIEW and is saved by Icepick. updateViewsForState, trackProgressState, every
	 * click handler and onBackPressed read it, so each transition must be assigned here before the
	 * views are redrawn or tracked.
	 */
	@State ProgressState progressState = ProgressState.REVIEW;

	/**
	 * Parallel lists of row labels and values from the arguments; fieldValues needs at least as
	 * many entries as the rows shown, and the AddBillRequest success message reads
	 * fieldValues.get(1), so that flow needs at least two values.
	 */
	@State ArrayList<String> fieldNames;
	@State ArrayList<String> fieldValues;

	/* view resource ids */
	@State int pageTitleReviewResId = -1;
	/**
	 * Title ids for each phase; updateTitleBar resolves currentTitleResId with getString, so any
	 * id that becomes current has to be a valid string resource.
	 */
	@State int pageTitlePerformingResId = -1;
	@State int pageTitleSuccessResId = -1;
	@State int pageTitleFailResId = -1;
	@State int currentTitleResId; // the resId of the title displayed in the activity title bar
	/**
	 * Resolved with getString in onViewCreated without a -1 check, so callers must always pass it.
	 */
	@State int successTitleResId = -1;

	/**
	 * Fills the second placeholder of the SMS hint in showMobileHint; -1 inserts an empty string.
	 */
	@State int transferDestinationResId = -1;

	/**
	 * Applied in onViewCreated as the text of mTvFailTitle, again without a -1 check.
	 */
	@State int failMessageResId = -1;
	/**
	 * Format string for the success message; -1 hides the message in showSuccess and in the
	 * SUCCESS and BACK_TO_TRANSFER_FLOW views.
	 */
	@State int successMessageResId = -1;
	/**
	 * Text for the REVIEW alert box; it is used only for top-up and emergency cash requests, and
	 * those callers must pass a valid id because setText(int) is called on it.
	 */
	@State int mAlertMessageResId = -1;

	/**
	 * True when this screen adds a payee or bill on behalf of a transfer flow. The add call is
	 * then wrapped by list fetches, success shows the continue button, and a confirmed cancel
	 * finishes with an empty RESULT_OK.
	 */
	@State boolean isCalledByTransfer;
	@State boolean shouldDisplayPayAgainButton;
	/**
	 * Label for mBtnTransferFlowContinue; the button keeps its layout text when this stays -1.
	 */
	@State int transferFlowContinueButtonResId = -1;


	/**
	 * Steps of the flow. The usual path is REVIEW, then REVIEW_ACCEPTED (briefly inside
	 * submitRequest), then REQUESTING_STEP_1, optionally TWOFA_CODE_ENTRY and REQUESTING_STEP_2,
	 * and finally SUCCESS or FAILED. BACK_TO_TRANSFER_FLOW follows the continue button, and
	 * NETWORK_ERROR comes from handleNetworkErrorResponse.
	 */
	public enum ProgressState {
		REVIEW,
		REVIEW_ACCEPTED,
		REQUESTING_STEP_1,
		TWOFA_CODE_ENTRY,
		REQUESTING_STEP_2,
		FAILED,
		SUCCESS,
		BACK_TO_TRANSFER_FLOW,
		NETWORK_ERROR
	}

	/**
	 * Built in onViewCreated before the first updateTitleBar call, which iterates it in the FAILED
	 * state.
	 */
	private TextView[] valueViews;

	/**
	 * Compares the code length with the required length: 4 digits for a VPP code, 6 otherwise. For
	 * example, "12345" leaves the button disabled and "123456" enables it outside the VPP flow.
	 * For VPP the LengthFilter(4) set in showVppTwoFa caps the input.
	 */
	private void updateConfirmButton() {

		if (mVpp2Fa) {
			mConfirmButtonEnabled = mEt2FaCode.getText().toString().length() == 4;
		} else {
			mConfirmButtonEnabled = mEt2FaCode.getText().toString().length() == 6;
		}
		ViewUtils.setButtonEnabled(mBtnConfirm, mConfirmButtonEnabled);
	}

	/**
	 * Sends the request and moves to REQUESTING_STEP_1, or to FAILED with an error dialog when no
	 * handler accepts its type. Only the title bar is refreshed here; the other views keep their
	 * visibility until an event handler or updateViewsForState changes them.
	 */
	private void submitRequest() {
		mProgressBar.setVisibility(View.VISIBLE);

		// Marked accepted before dispatch; a handler that accepts the request overwrites this with
		// REQUESTING_STEP_1 just below.
		progressState = ProgressState.REVIEW_ACCEPTED;
		mContainer2Fa.setVisibility(View.GONE);
		mTvAlertMessage.setVisibility(View.GONE);
		mFlInformationBox.setVisibility(View.GONE);

		// VPP is tried first, and it is the only path that sets is2Fa; that flag decides later
		// whether a validation error can return the user to code entry.
		if (submitVppPayment()) {
			is2Fa = true;
			progressState = ProgressState.REQUESTING_STEP_1;
		} else if (submitAddRequest()) {
			progressState = ProgressState.REQUESTING_STEP_1;
		} else if (submitDirectRequest()) {
			progressState = ProgressState.REQUESTING_STEP_1;
		} else {
			// No handler matched: the flow ends here as FAILED, and the user sees a dialog instead
			// of the inline failure layout.
			mProgressBar.setVisibility(View.GONE);
			progressState = ProgressState.FAILED;
			AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR, getResources().getString(R.string.review_confirmation_request_error),
					getResources().getString(R.string.review_confirmation_could_not_make_request)).show(getActivity().getSupportFragmentManager(), "info_dialog");
		}

		// Runs on every path, so on the failure path the performing title is shown and, because
		// the state is FAILED, updateTitleBar colours it and the value rows.
		currentTitleResId = pageTitlePerformingResId;
		updateTitleBar();
	}

	/**
	 * Sends the single-step requests. Each call gets a review and a complete analytics screen
	 * name, the request and a request code: 20 internal, 30 third party, 60 bill, 80 top-up and
	 * emergency cash, 90 international. handleApiErrorResponse uses these codes to show failures
	 * inline. Any other type returns false.
	 */
	private boolean submitDirectRequest() {

		if (request instanceof InternalTransferRequest) {
			InternalTransferApi.transfer(       AnalyticsTracker.screenName(getString(R.string.analytics_transferbetweenaccounts)      , getString(R.string.analytics_review)         ),
							AnalyticsTracker.screenName(getString(R.string.analytics_transferbetweenaccounts)      , getString(R.string.analytics_complete)),
							(InternalTransferRequest) request, 20);
			// The event fires as soon as the call is dispatched, before any response arrives.
			SwrveSDKBase.event(getString(R.string.swrve_event_transfer_between_accounts_complete)); // Swrve
			return true;

		} else if (request instanceof ThirdPartyTransferRequest) {
			ThirdPartyApi.transfer(        AnalyticsTracker.screenName(getString(R.string.analytics_paysomeone_bankaccount)        , getString(R.string.analytics_review)         ),
							AnalyticsTracker.screenName(getString(R.string.analytics_paysomeone_bankaccount)        , getString(R.string.analytics_complete)),
							(ThirdPartyTransferRequest) request, 30);
			SwrveSDKBase.event(getString(R.string.swrve_event_transfer_to_another_account_complete)); // Swrve
			return true;

		} else if (request instanceof BillTransferRequest) {
			BillApi.payBill(       AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay)                      , getString(R.string.analytics_review)         ),
							AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay)                      , getString(R.string.analytics_complete)),
							(BillTransferRequest) request, 60);
			SwrveSDKBase.event(getString(R.string.swrve_event_bill_payment_complete)); // Swrve
			return true;

		} else if (request instanceof DoMobileTopUpRequest) {
			MobileTopUpApi.topUp(       AnalyticsTracker.screenName(getString(R.string.analytics_mobile_top_up)        , getString(R.string.analytics_review)         ),
							AnalyticsTracker.screenName(getString(R.string.analytics_mobile_top_up)        , getString(R.string.analytics_complete)),
							(DoMobileTopUpRequest) request, 80);
			SwrveSDKBase.event(getString(R.string.swrve_event_mobile_top_up_complete)); // Swrve
			return true;

		} else if (request instanceof SendEmergencyCashRequest) {
			// Emergency cash builds its screen names from single resource strings through
			// getScreenName instead of the two-part screenName form used by the others.
			EmergencyCashApi.sendCash( AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_emergency_cash_pay_someone_review)), AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_emergency_cash_pay_someone_complete)),
							(SendEmergencyCashRequest) request, 80);
			SwrveSDKBase.event(getString(R.string.swrve_event_emergency_cash_complete));
			return true;

		} else if (request instanceof PerformInternationalTransferRequest) {
			InternationalTransferApi.transfer(       AnalyticsTracker.screenName(getString(R.string.analytics_international_payment)        , getString(R.string.analytics_review)         ),
							AnalyticsTracker.screenName(getString(R.string.analytics_international_payment)        , getString(R.string.analytics_complete)),
							(PerformInternationalTransferRequest) request, 90);
			SwrveSDKBase.event(getString(R.string.swrve_event_international_payments_complete)); // Swrve
			return true;

		} else {
			return false; // request not handled
		}
	}

	/**
	 * Sends the requests that may need a verification code (bill, payee, standing order), all with
	 * request code 2200. Inside a transfer flow, an AddBillRequest first fetches the bill list
	 * with code 110; onBillTransferAccountListEvent stores that list as the baseline and only then
	 * calls addBill.
	 */
	private boolean submitAddRequest() {
		if (request instanceof AddBillRequest) {
			// This branch also runs when submitTwoFactorCode falls through to submitAddRequest, so
			// a bill added from a transfer flow re-fetches the baseline list before each add
			// attempt.
			if (isCalledByTransfer) {
				Logger.debug(this, "createScaRequest : isCalledByTransfer, interception" );
				BillApi.getBills( AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_2FA)),
								AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_complete)), 110);
				return true;
			}
			else {
				Logger.debug(this, "createScaRequest : AddBillRequest" );
				BillApi.addBill( AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_2FA)),
								AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_complete)),
								(AddBillRequest) request, 2200);
				return true;
			}
		} else if (request instanceof AddPayeeRequest) {
			Logger.debug(this, "createScaRequest : AddPayeeRequest" );
			// A payee is added directly here even in a transfer flow; the baseline payee list is
			// fetched in submitTwoFactorCode instead.
			ThirdPartyApi.addPayee( AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_review)),
							AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_2FA)),
							(AddPayeeRequest) request, 2200);
			return true;
		} else if (request instanceof CreateStandingOrderRequest) {
			Logger.debug(this, "createScaRequest : CreateStandingOrderRequest" );
			StandingOrderApi.createStandingOrder( AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_2FA)),
							AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_complete)),
							(CreateStandingOrderRequest) request, 2200);
			return true;
		}

		return false;
	}

	/**
	 * Sends a VPP payment with request code 90; the reply is either a VppVisaResponseEvent (done)
	 * or a VppVisa2FAResponseEvent that asks for a 4-digit code.
	 */
	private boolean submitVppPayment() {
		if (request instanceof VppSendPaymentRequest) {
			VppPaymentApi.sendPayment((VppSendPaymentRequest) request, 90);
			return  true;
		}
		return false;
	}

	/**
	 * The entered code goes with the request: confirmPayment for VPP; payees, bills and standing
	 * orders send their request again carrying it.
	 */
	private void submitTwoFactorCode(String code) {
		//make additional request
		Logger.debug(this, "createTwoFactorAuthStep2Request ..." );
		// The code is stored on the request object before any branch runs, so every resend below
		// carries it; VPP also passes it as a separate argument.
		if (request instanceof CodeConfirmedRequest) ((CodeConfirmedRequest) request).setCode(code);
		// Inside a transfer flow, the payee list is fetched first with code 110;
		// onThirdPartyTransferAccountListEvent then stores the baseline and sends addPayee with
		// the code already set on the request.
		if (request instanceof AddPayeeRequest) {
			if (isCalledByTransfer) {
				Logger.debug(this, "createTwoFactorAuthStep2Request : isCalledByTransfer, interception" );
				ThirdPartyApi.getPayees( AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_2FA)),
								AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_complete)),110);
			} else {
				Logger.debug(this, "createScaRequest : AddPayeeRequest" );
				ThirdPartyApi.addPayee( AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_2FA)),
						AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_complete)),
						(AddPayeeRequest) request, 2200);
			}
		} else if (request instanceof VppSendPaymentRequest) {
			Logger.debug(this, "createTwoFactorAuthStep2Request : VppSendPaymentRequest" );
			VppPaymentApi.confirmPayment((VppSendPaymentRequest)request, code, 90);
		} else {
			// Bills and standing orders resend through the same method as the first step, now
			// carrying the code.
			submitAddRequest();
		}
	}

	// goes back to the review state if the first request step was still running
	private void resetLoadingState() {
		// A timeout during REQUESTING_STEP_2 or any other state leaves progressState unchanged.
		if (progressState == ProgressState.REQUESTING_STEP_1) {
			progressState = ProgressState.REVIEW;
			updateViewsForState();
		}
	}

	private void showCodeKeyboard() {
		ViewUtils.showKeyboard(mEt2FaCode);
	}

	private void onCodeFieldClick(View view) {
		// The keyboard request is posted to the field's queue with a 100 ms delay instead of
		// running inside the click callback.
		mEt2FaCode.postDelayed(this::showCodeKeyboard, 100);
	}

//==============================================================================================
// Utility Methods for including the ReviewConfirmationFragment in an Activity
//==============================================================================================

	// build a new instance of this fragment
	public static ReviewConfirmationFragment newInstance() {
		// The caller must attach the arguments bundle; without EXTRA_REQUEST the request stays
		// null and onViewCreated throws.
		ReviewConfirmationFragment fragment = new ReviewConfirmationFragment();
		return fragment;
	}

	/**
	 * Builds the success message and switches to the success layout. The message is built only
	 * when successMessageResId is set and actionString is non-empty. Bill setup formats with
	 * fieldValues.get(1) and the bill reference; hasSpecial formats the resource with
	 * actionString; otherwise actionString is used as is. For example, a format "Ref: %s" with
	 * "AB12" gives "Ref: AB12". Callers set progressState to SUCCESS first, because
	 * trackProgressState reads it at the end.
	 */
	private void showSuccess(String actionString, boolean hasSpecial) {
		mContainerActionButton.setVisibility(View.GONE);
		// A VPP success passes a null actionString, so it always takes the hidden-message branch.
		if (successMessageResId != -1 &&  actionString != null && !actionString.isEmpty()) {
			Logger.debug(this, "successString: " + actionString);
			if (request instanceof AddBillRequest) {
				actionReturnMessage = String.format(getString(successMessageResId), fieldValues.get(1), ((AddBillRequest) request).getReference()); // special messaging for set up bill
			} else {
				if (hasSpecial) {
					actionReturnMessage = String.format(getString(successMessageResId), actionString);
				} else {
					actionReturnMessage = actionString;
				}
			}
			mTvSuccessMessage.setText(actionReturnMessage);
		} else {
			// INVISIBLE rather than GONE keeps the message's space in the layout.
			mTvSuccessMessage.setVisibility(View.INVISIBLE);
		}

		mProgressBar.setVisibility(View.INVISIBLE);
		mContainer2Fa.setVisibility(View.GONE);
		mContainerStatus.setVisibility(View.VISIBLE);
		mContainerFooter.setVisibility(View.VISIBLE);
		mContainerFailed.setVisibility(View.GONE);
		mContainerSuccessful.setVisibility(View.VISIBLE);
		mBtnEdit.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);

		// From a transfer flow, the user continues back with the new payee or bill instead of
		// going home.
		if (!isCalledByTransfer) {
			mBtnDone.setVisibility(View.VISIBLE);
		} else {
			mBtnTransferFlowContinue.setVisibility(View.VISIBLE);
		}

		currentTitleResId = pageTitleSuccessResId;

		// The extra top-up message appears only for mobile top-up requests.
		if (request instanceof DoMobileTopUpRequest) {
			mVgTopUpMessage.setVisibility(View.VISIBLE);
		}

		updateTitleBar();

		trackProgressState();
	}



	/**
	 * Turning loading off returns the flow to REVIEW and redraws it, whatever step it was on.
	 */
	@Override
	protected void setLoading(boolean isLoading) {
		mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		if (!isLoading) {
			progressState = ProgressState.REVIEW;
			updateViewsForState();
		}
	}

	/**
	 * Both outcomes first reset the state to REVIEW. Success then sends the request through
	 * submitRequest; failure only redraws the review layout.
	 */
	@Override
	protected void onProgressChanged(boolean isSuccess) {
		if (isSuccess) {
			progressState = ProgressState.REVIEW;
			submitRequest();
		} else {
			progressState = ProgressState.REVIEW;
			updateViewsForState();
		}
	}

	/**
	 * Sets view visibility for the current progressState after refreshing the confirm button and
	 * the title. The early states only show or hide the action button, progress bar and code
	 * block. The terminal states also set the status containers, the footer buttons and the title
	 * id, then refresh the title again because currentTitleResId has just changed.
	 */
	private void updateViewsForState() {
		updateConfirmButton();
		updateTitleBar();
		switch (progressState) {
			case REVIEW:
				mContainerActionButton.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				// Only top-up and emergency cash requests show an alert during review, and both
				// need mAlertMessageResId set.
				if (request instanceof DoMobileTopUpRequest || request instanceof SendEmergencyCashRequest) {
					mTvAlertMessage.setVisibility(View.VISIBLE);
					mFlInformationBox.setVisibility(View.VISIBLE);
					mTvAlertMessage.setText(mAlertMessageResId);
				}
				break;

			case REVIEW_ACCEPTED:
				mContainerActionButton.setVisibility(View.VISIBLE);
				break;

			case REQUESTING_STEP_1:
				mContainerActionButton.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			case TWOFA_CODE_ENTRY:
				mContainerActionButton.setVisibility(View.GONE);
				mContainer2Fa.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				break;

			case REQUESTING_STEP_2:
				mContainerActionButton.setVisibility(View.GONE);
				mContainer2Fa.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			case FAILED: // failed is the terminating state of this process
				// The failure text comes from actionReturnMessage, which handleApiErrorResponse
				// fills from the first validation error; when it is empty the message is hidden
				// but keeps its space.
				if (actionReturnMessage != null && !actionReturnMessage.isEmpty()) {
					mTvFailMessage.setVisibility(View.VISIBLE);
					mTvFailMessage.setText(actionReturnMessage);
				} else {
					mTvFailMessage.setVisibility(View.INVISIBLE);
				}

				mProgressBar.setVisibility(View.INVISIBLE);
				mContainerActionButton.setVisibility(View.GONE);
				mContainer2Fa.setVisibility(View.GONE);
				mContainerStatus.setVisibility(View.VISIBLE);
				mContainerFooter.setVisibility(View.VISIBLE);
				mContainerSuccessful.setVisibility(View.GONE);
				mContainerFailed.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnDone.setVisibility(View.GONE);
				currentTitleResId = pageTitleFailResId;
				updateTitleBar();
				break;

			case SUCCESS: // success is the terminating state for this process
				// Shows the actionReturnMessage stored by showSuccess, so a recreated view can
				// redraw the same message from the saved state.
				if (successMessageResId != -1) {
					mTvSuccessMessage.setText(actionReturnMessage);
					mTvSuccessMessage.setVisibility(View.VISIBLE);
				} else {
					mTvSuccessMessage.setVisibility(View.INVISIBLE);
				}

				mProgressBar.setVisibility(View.INVISIBLE);
				mContainerActionButton.setVisibility(View.GONE);
				mContainer2Fa.setVisibility(View.GONE);
				mContainerStatus.setVisibility(View.VISIBLE);
				mContainerFooter.setVisibility(View.VISIBLE);
				mContainerFailed.setVisibility(View.GONE);
				mContainerSuccessful.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.GONE);
				mBtnCancel.setVisibility(View.GONE);
				if (!isCalledByTransfer) {
					mBtnDone.setVisibility(View.VISIBLE); // we have to show the done button
				} else {
					mBtnTransferFlowContinue.setVisibility(View.VISIBLE);
				}
				currentTitleResId = pageTitleSuccessResId;
				updateTitleBar();

				if (request instanceof DoMobileTopUpRequest) {
					mVgTopUpMessage.setVisibility(View.VISIBLE);
				}

				break;

			case BACK_TO_TRANSFER_FLOW: // success, now waiting to return to the transfer flow
				if (successMessageResId != -1) {
					mTvSuccessMessage.setText(actionReturnMessage);
					mTvSuccessMessage.setVisibility(View.VISIBLE);
				} else {
					mTvSuccessMessage.setVisibility(View.INVISIBLE);
				}

				mContainerActionButton.setVisibility(View.GONE);
				mContainer2Fa.setVisibility(View.GONE);
				mContainerStatus.setVisibility(View.VISIBLE);
				mContainerFooter.setVisibility(View.VISIBLE);
				mContainerFailed.setVisibility(View.GONE);
				mContainerSuccessful.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.GONE);
				mBtnCancel.setVisibility(View.GONE);
				if (!isCalledByTransfer) {
					mBtnDone.setVisibility(View.VISIBLE); // we have to show the done button
				} else {
					mBtnTransferFlowContinue.setVisibility(View.VISIBLE);
				}
				currentTitleResId = pageTitleSuccessResId;
				updateTitleBar();

				// The progress bar stays visible while the list fetched with code 120 is loading.
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			case NETWORK_ERROR:
				// request timed out: show message above the two buttons
				mTvFailTitle.setText(R.string.transaction_request_timeout_title);
				mTvFailMessage.setText(R.string.transaction_request_timeout_message);
				mTvFailTitle.setVisibility(View.VISIBLE);
				mTvFailMessage.setVisibility(View.VISIBLE);
				// Only the status area, fail details and progress are changed here; the footer
				// buttons keep their previous visibility.
				mContainerStatus.setVisibility(View.VISIBLE);
				mContainerFailed.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mContainerActionButton.setVisibility(View.GONE);
				break;

			// Every current ProgressState value has its own case, so this branch runs only if a
			// value is added to the enum.
			default: // blank action footer
				mTvAlertMessage.setVisibility(View.GONE);
				mFlInformationBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the screen for the current state and request type. REVIEW and
	 * SUCCESS/BACK_TO_TRANSFER_FLOW send trackScreenWithEvent with step 0 or 1. TWOFA_CODE_ENTRY
	 * reports only standing orders, payees and bills. FAILED sends the error screen through
	 * trackScreen. Other states and VPP requests send nothing. Because onResume calls this, each
	 * resume reports the current state again.
	 */
	private void trackProgressState() {
		// internal TRANSFER
		if (progressState == ProgressState.REVIEW) {
			if (request instanceof InternalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_transferbetweenaccounts), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_internal),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_internal_transfer), 0));
			} else if (request instanceof ThirdPartyTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_paysomeone_bankaccount), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_thirdparty),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_transfer_to_bank_account), 0));
		  // BILL PAY
			} else if (request instanceof BillTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_pay_bill), 0));
			} else if (request instanceof DoMobileTopUpRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_mobile_top_up), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_mobile_top_up),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_mobile_topup), 0));
			} else if (request instanceof PerformInternationalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_international_payment), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_international_payment),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_international_payment), 0));
			} else if (request instanceof SendEmergencyCashRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(getString(R.string.analytics_emergency_cash_pay_someone_review),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_pay_bill), 0));
			} else if (request instanceof CreateStandingOrderRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_manage_standingorders),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_setup_standing_order), 0));
			} else if (request instanceof AddPayeeRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_thirdparty),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_setup_third_party_payee), 0));
			} else if (request instanceof AddBillRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_review)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_add_bill), 0));
			}

		} else if (progressState == ProgressState.TWOFA_CODE_ENTRY) {
			if (request instanceof CreateStandingOrderRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_2FA)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_manage_standingorders)
				);
			} else if (request instanceof AddPayeeRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_2FA)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_thirdparty)
				);
			} else if (request instanceof AddBillRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_2FA)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_bill)
				);
			}
		} else if (progressState == ProgressState.SUCCESS || progressState == ProgressState.BACK_TO_TRANSFER_FLOW) {
			if (request instanceof InternalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_transferbetweenaccounts), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_internal),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_internal_transfer), 1));
			} else if (request instanceof ThirdPartyTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_paysomeone_bankaccount), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_thirdparty),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_transfer_to_bank_account), 1));
			} else if (request instanceof BillTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_pay_bill), 1));
			} else if (request instanceof DoMobileTopUpRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_mobile_top_up), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_mobile_top_up),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_mobile_topup), 1));
			} else if (request instanceof PerformInternationalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_international_payment), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_international_payment),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_international_payment), 1));
			} else if (request instanceof SendEmergencyCashRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(getString(R.string.analytics_emergency_cash_pay_someone_complete),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_pay_bill), 1));
			} else if (request instanceof CreateStandingOrderRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_manage_standingorders),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_setup_standing_order), 1));
			} else if (request instanceof AddPayeeRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_thirdparty),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_setup_third_party_payee), 1));
			} else if (request instanceof AddBillRequest) {
				AnalyticsTracker.getInstance().trackScreenWithEvent(AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_complete)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_bill),
						new AnalyticsTracker.ScreenEvent(getString(R.string.title_activity_add_bill), 1));
			}
		} else if (progressState == ProgressState.FAILED) {
			if (request instanceof InternalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_transferbetweenaccounts), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_internal));
			} else if (request instanceof ThirdPartyTransferRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_paysomeone_bankaccount), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_thirdparty));
			} else if (request instanceof BillTransferRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill));
			} else if (request instanceof DoMobileTopUpRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_mobile_top_up), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_mobile_top_up));
			} else if (request instanceof PerformInternationalTransferRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_international_payment), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_international_payment));
			} else if (request instanceof SendEmergencyCashRequest) {
				AnalyticsTracker.getInstance().trackScreen(getString(R.string.analytics_emergency_cash_pay_someone_error),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_payment),
						getString(R.string.analytics_categorylevel1_payment_bill));
			} else if (request instanceof CreateStandingOrderRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_set_up_standing_order), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_manage_standingorders));
			} else if (request instanceof AddPayeeRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_thirdparty)
				);
			} else if (request instanceof AddBillRequest) {
				AnalyticsTracker.getInstance().trackScreen(AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_error)),
						getString(R.string.analytics_section_payments),
						getString(R.string.analytics_contenttype_account),
						getString(R.string.analytics_categorylevel1_payment_bill)
				);
			}
		}
	}

	//==============================================================================================
// Utility Methods for managing the fragment
//==============================================================================================

	private void showMobileHint() {
		// Shows the last four digits of the stored mobile number in the code prompt; a null number
		// leaves mTvBody unchanged.
		if (getPtsbActivity().getPtsbApplication().getMobileInfo().getMobileNumber() != null) {
			String mobileNumber = getPtsbActivity().getPtsbApplication().getMobileInfo().getMobileNumber();
			// Numbers shorter than four characters are shown as "XXXX"; for example "123456789"
			// gives "6789".
			String lastFourDigits = mobileNumber.length() >= 4 ? mobileNumber.substring(mobileNumber.length() - 4) : "XXXX";
			mTvBody.setText(String.format(getString(R.string.twofa_sms_conf_body), lastFourDigits, transferDestinationResId != -1 ? getString(transferDestinationResId) : ""));
		}
	}

	/**
	 * Outside FAILED, the plain title text is set. In FAILED, the same text is coloured coral pink
	 * across its full length and every value row takes the same colour. After the flow ends, the
	 * action bar's up arrow is also turned off.
	 */
	private void updateTitleBar() {
		if (progressState != ProgressState.FAILED) {
			ViewUtils.setActionBarTitle(mActivity.getSupportActionBar(), getResources().getString(currentTitleResId));
		} else { // FAILURE MODE
			int color = ContextCompat.getColor(getContext(), R.color.coralPink);

			Spannable title = new SpannableString(getString(currentTitleResId));
			// SPAN_INCLUSIVE_INCLUSIVE with range 0 to length covers the whole title.
			title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ViewUtils.setActionBarTitle(mActivity.getSupportActionBar(), title);

			for (TextView valueView : valueViews) {
				valueView.setTextColor(color);
			}
		}

		// In the end states, leaving the screen goes through onBackPressed or the footer buttons
		// instead of the up arrow.
		if ((progressState == ProgressState.FAILED || progressState == ProgressState.SUCCESS || progressState == ProgressState.BACK_TO_TRANSFER_FLOW) && getPtsbActivity().getSupportActionBar() != null) {
			getPtsbActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	private void showInfoDialog(String title, String message) {
		DialogHelper.showDialog(mActivity.getSupportFragmentManager(), title, message, null, null, 2, getTag());
	}

//==============================================================================================
// Navigation, Buttons, exit control
//==============================================================================================

	private void returnToMain() {
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, reusing that
		// instance and closing the activities above it; the host activity is then finished.
		Intent intent = new Intent(getContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Ends the host with RESULT_OK and the edit-form flag set, so the calling activity can reopen
	 * its form with the same data.
	 */
	private void returnWithEditRequest() {
		Intent resultIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putBoolean("ReviewConfirmationFragment.RESULT_DATA_EDIT_FORM", true);
		resultIntent.putExtras(extras);
		resultIntent.putExtras(extras);
		getActivity().setResult(Activity.RESULT_OK, resultIntent);
		getActivity().finish();
	}

	/**
	 * Works only in REVIEW. An international payment first shows a charges dialog whose confirm
	 * result, 7, reaches onIntResultEvent and then submitRequest; every other type is submitted
	 * straight away.
	 */
	@OnClick(R.id.btn_action) public void buttonReviewClick() {
		if (progressState == ProgressState.REVIEW) {
			AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_international_payment_confirm_payment), getString(R.string.analytics_placement_bottom_centre));

			if (request instanceof PerformInternationalTransferRequest) {
				// show review dialog
				ActionCancelDialog.newTrackedInstance(
						getString(R.string.international_payment_chargespopup_title),
						getString(R.string.international_payment_chargespopup_text),
						getString(R.string.international_payment_review_popup_confirm),
						getString(R.string.cancel),
						7, // confirm payment
						getString(R.string.analytics_button_international_payment_dialog_confirm_payment), // confirmActionString
						getString(R.string.analytics_button_cancel) // cancelActionString
				).show(getActivity().getSupportFragmentManager(), "info_dialog");

			} else {
				submitRequest();
			}
		}
	}

	/**
	 * Works only in TWOFA_CODE_ENTRY. The state moves to REQUESTING_STEP_2 after the code is sent,
	 * and the views are not redrawn here beyond showing the progress bar.
	 */
	@OnClick(R.id.btn_confirm) public void confirmButtonClick() {
		AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_2fa_confirm), getString(R.string.analytics_placement_bottom_right));

		if (progressState == ProgressState.TWOFA_CODE_ENTRY) {
			mProgressBar.setVisibility(View.VISIBLE);
			submitTwoFactorCode(mEt2FaCode.getText().toString());
			progressState = ProgressState.REQUESTING_STEP_2;
		}
	}

	/**
	 * Returns true when the back press is consumed. SUCCESS goes home, FAILED returns with an edit
	 * request, BACK_TO_TRANSFER_FLOW repeats the continue action, and the two requesting states
	 * ignore the press. REVIEW, REVIEW_ACCEPTED, TWOFA_CODE_ENTRY and NETWORK_ERROR return false,
	 * so the host handles them.
	 */
	public boolean onBackPressed() {
		Logger.debug(this,"onBackPressed");
		if (progressState == ProgressState.SUCCESS) {
			Logger.debug(this,"onBackPressed, SUCCESS");
			returnToMain();
			return true;

		} else if (progressState == ProgressState.FAILED) {
			Logger.debug(this,"onBackPressed, FAILED");
			returnWithEditRequest(); // hands back to the calling activity and finishes this one
			return true;

		} else if (progressState == ProgressState.BACK_TO_TRANSFER_FLOW) {
			Logger.debug(this,"onBackPressed, BACK_TO_TRANSFER_FLOW");
			// This state is set only in the transfer-flow branch of buttonConfirmPaymentClicked,
			// so calling it again re-sends the code-120 list fetch.
			buttonConfirmPaymentClicked();
			return true;

		} else return progressState == ProgressState.REQUESTING_STEP_1 || progressState == ProgressState.REQUESTING_STEP_2; // if true handled
	}

	/**
	 * Asks for confirmation first; a yes comes back as result 835 in onIntResultEvent, which
	 * leaves the screen. The click is ignored while a request is running or a code is expected.
	 */
	@OnClick(R.id.btn_cancel) public void buttonCancelClick() {
		if (progressState == ProgressState.REVIEW || progressState == ProgressState.SUCCESS || progressState == ProgressState.FAILED || progressState == ProgressState.NETWORK_ERROR) {

			AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_cancel), getString(R.string.analytics_placement_bottom_left));

			ActionCancelDialog.newInstance(
				getString(R.string.cancel),
					getString(R.string.cancel_dialog_body),
					getString(R.string.button_yes),
					getString(R.string.button_no),
					835).show(getPtsbActivity().getSupportFragmentManager(), "alert_dialog");
			}
	}

	@OnClick(R.id.btn_edit) public void buttonEditClick() {
		// Allowed in the same states as cancel; it leaves at once with the edit-form result,
		// without a dialog.
		if (progressState == ProgressState.REVIEW || progressState == ProgressState.SUCCESS || progressState == ProgressState.FAILED || progressState == ProgressState.NETWORK_ERROR) {
			AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_edit), getString(R.string.analytics_placement_bottom_right));
			returnWithEditRequest();
		}
	}

	@OnClick(R.id.btn_done) public void buttonDoneClick() {
		// Unlike cancel and edit, done is not handled in NETWORK_ERROR.
		if (progressState == ProgressState.REVIEW || progressState == ProgressState.SUCCESS || progressState == ProgressState.FAILED) {
			AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_done), getString(R.string.analytics_placement_bottom_right));
			returnToMain();
		}
	}

	/**
	 * Outside a transfer flow, this opens menuActivityClass, or MainActivity when that is unset,
	 * clearing the activities above it. Inside a transfer flow, it moves to BACK_TO_TRANSFER_FLOW
	 * and fetches the payee or bill list with code 120; the list handler then finds the new entry
	 * and returns it as the result.
	 */
	@OnClick(R.id.btn_transfer_flow_continue) public void buttonConfirmPaymentClicked() {

		if (!isCalledByTransfer) {

			Class<?> activity = MainActivity.class;

			if (menuActivityClass != null && !menuActivityClass.isEmpty()) {
				try {
					// The stored name must be a loadable class; a ClassNotFoundException is
					// rethrown as a RuntimeException and ends the app.
					activity = Class.forName(menuActivityClass);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("menuActivityClass must be set");
				}
			}

			Intent intent = new Intent(getContext(), activity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			getActivity().finish();

		} else {
			progressState = ProgressState.BACK_TO_TRANSFER_FLOW;
			mProgressBar.setVisibility(View.VISIBLE);

			if (request instanceof AddPayeeRequest) {
				ThirdPartyApi.getPayees( AnalyticsTracker.getInstance().getCurrentScreen(), AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_paysomeone_bankaccount)), 120);
			} else if (request instanceof AddBillRequest) {
				BillApi.getBills( AnalyticsTracker.getInstance().getCurrentScreen(), AnalyticsTracker.screenName(getString(R.string.analytics_bill_pay), getString(R.string.analytics_step1)), 120);
			} else {
				// Only payee and bill additions have a baseline list to compare against, so any
				// other type throws.
				throw new RuntimeException("buttonConfirmPaymentClicked should not be enabled unless adding payee or bill from transfer flow");
			}

		}
	}

	@OnClick(R.id.info_button) public void infoButtonClick() {
		AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_2fa_info),getString(R.string.analytics_placement_bottom_right));
		// The help number string is used twice: inserted into the message and passed as a separate
		// argument to showDialog.
		DialogHelper.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.review_standingorder_info_title),
				String.format(getString(R.string.review_standingorder_info),
				getString(R.string.forgot_password_dialog_phone_number)),
				getString(R.string.forgot_password_dialog_phone_number),
				null,
				null, "info_dialog");
	}


//==============================================================================================
// OnEvent
//==============================================================================================

	// PerformInternationalTransferRequest
	@Subscribe public void onPerformTransferResponseEvent(PerformInternationalTransferResponseEvent event) {
		// Only request code 90 is handled; a VPP payment shares that code but replies with VPP
		// event types, so it never reaches this handler.
		if (event.getRequestCode() == 90) {
			mContainerActionButton.setVisibility(View.GONE);
			progressState = ProgressState.SUCCESS;
			showSuccess(event.getPerformInternationalTransferResponse().getReference(), true);
		}
	}

	// VppSendPaymentRequest
	@Subscribe public void onVppVisaResponseEvent(VppVisaResponseEvent event) {
		// This handler does not check a request code; it passes a null message, so showSuccess
		// hides the message.
		progressState = ProgressState.SUCCESS;
		showSuccess(null, true);
	}

	// VppSendPaymentRequest needs a further verification code
	@Subscribe public void onVppVisa2FaResponseEvent(VppVisa2FAResponseEvent event) {
		// The reply asks for a further code: showVppTwoFa switches the prompt to 4 digits and
		// moves to TWOFA_CODE_ENTRY.
		mContainerActionButton.setVisibility(View.GONE);
		showVppTwoFa(event.getVppVisa2FAResponse());
	}

	// TransferRequest
	@Subscribe public void onTransferResponse(TransferResponseEvent event) {
		// Accepted without checking a request code; the transfer reference becomes the argument of
		// the success format string.
		progressState = ProgressState.SUCCESS;
		showSuccess(event.getTransferResponse().getReference(), true);
	}

	@Subscribe public void onStringOnlyResponse(StringOnlyResponseEvent event) {
		progressState = ProgressState.SUCCESS;
		// The response data string is formatted into the success message in the same way as a
		// reference.
		showSuccess(event.getStringOnlyResponse().getData(), true);
	}

	@Subscribe public void onSendEmergencyCashResponse(SendEmergencyCashResponseEvent event) {
		progressState = ProgressState.SUCCESS;
		// hasSpecial is false, so the server's message text is shown as is instead of being put
		// into the resource format.
		showSuccess(event.getSendEmergencyCashResponse().getMessageText(), false);
	}

	@Subscribe public void onBillTransferResponse(BillTransferResponseEvent event) {
		progressState = ProgressState.SUCCESS;
		showSuccess(event.getBillTransferResponse().getReference(), true);
	}

	/**
	 * Code 110 stores the baseline payee list and then sends addPayee with the code already on the
	 * request. Code 120 compares the fresh list with the baseline using equals and returns the
	 * first entry not in it. For example, a baseline of [A, B] and a fresh list of [A, C, B] gives
	 * C. Any other code, or 120 without a baseline, is only logged.
	 */
	@Subscribe public void onThirdPartyTransferAccountListEvent(ThirdPartyTransferAccountListEvent event) {
		if (event.getRequestCode() == 110) {
			// The cast requires the event's list to actually be an ArrayList instance.
			thirdPartyTransferAccountArrayList = ( ArrayList<ThirdPartyTransferAccount> ) event.getThirdPartyTransferAccounts();
			Logger.debug(this, "onThirdPartyTransferAccountListEvent got list, now createScaRequest : AddPayeeRequest" );
			ThirdPartyApi.addPayee( AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_2FA)),
							AnalyticsTracker.screenName(getString(R.string.analytics_add_payee), getString(R.string.analytics_complete)),
							(AddPayeeRequest) request, 2200);

		} else if (event.getRequestCode() == 120 && thirdPartyTransferAccountArrayList != null) {
			// the newly added payee is the first account not in the list fetched before adding
			ThirdPartyTransferAccount theAccount = null;

			for (ThirdPartyTransferAccount incomingAccount : event.getThirdPartyTransferAccounts()) {
				boolean newAccount = true;
				for (ThirdPartyTransferAccount accountInList : thirdPartyTransferAccountArrayList) {
					if (accountInList.equals(incomingAccount)) {
						newAccount = false;
						break;
					}
				}
				if (newAccount) {
					theAccount = incomingAccount;
					break;
				}
			}
			// No new entry in the fresh list throws instead of returning without a result.
			if (theAccount == null) {
				Logger.debug(this, "onThirdPartyTransferAccountListEvent, couldn't find new account");
				throw new RuntimeException("Can not find newly added payee!");
			}
			Logger.debug(this, "onThirdPartyTransferAccountListEvent, Found new account: " + theAccount);

			Intent returnIntent = new Intent();
			Bundle extras = new Bundle();
			// The caller gets a PayeeListItem that wraps the account and uses its name as the
			// label.
			extras.putParcelable(PayeeListActivity.EXTRA_SELECTED_ACCOUNT, new PayeeListItem(theAccount.getName(), null, theAccount, 0) );
			returnIntent.putExtras(extras);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		} else Logger.debug(this, "onThirdPartyTransferAccountListEvent, called in error");
	}
	/**
	 * Works like the payee version: code 110 stores the baseline and sends addBill with code 2200;
	 * code 120 returns the first bill not in the baseline, as the BillTransferAccount itself;
	 * anything else is only logged.
	 */
	@Subscribe public void onBillTransferAccountListEvent(BillTransferAccountListEvent event) {

		if (event.getRequestCode() == 110) {
			billTransferAccountArrayList = (ArrayList<BillTransferAccount>) event.getBillTransferAccounts();
			Logger.debug(this, "onBillTransferAccountListEvent got list, now createScaRequest : AddBillRequest" );
			BillApi.addBill( AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_2FA)),
							AnalyticsTracker.screenName(getString(R.string.analytics_add_bill), getString(R.string.analytics_complete)),
							(AddBillRequest) request, 2200);

		} else if (event.getRequestCode() == 120 && billTransferAccountArrayList != null) {
			// the newly added bill is the first account not in the list fetched before adding
			BillTransferAccount theAccount = null;

			for (BillTransferAccount incomingAccount : event.getBillTransferAccounts()) {

				boolean newAccount = true;
				for (BillTransferAccount accountInList : billTransferAccountArrayList) {
					if (accountInList.equals(incomingAccount)) {
						newAccount = false;
						break;
					}
				}

				if (newAccount) {
					theAccount = incomingAccount;
					break;
				}
			}

			if (theAccount == null) {
				Logger.debug(this, "onBillTransferAccountListEvent, couldn't find new account");
				throw new RuntimeException("Can not find newly added bill!");
			}
			Logger.debug(this, "onBillTransferAccountListEvent, Found new account: " + theAccount);

			Intent returnIntent = new Intent();
			Bundle extras = new Bundle();
			// The bill account is put in the result directly, without the wrapper used for payees.
			extras.putParcelable(BillListActivity.EXTRA_SELECTED_ACCOUNT, theAccount ); // BillListActivity

			returnIntent.putExtras(extras);
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		} else Logger.debug(this, "onBillTransferAccountListEvent, called in error");
	}

	/**
	 * Handles dialog results. 2 logs out. While a code is expected, the rest is skipped. 7 submits
	 * after the charges warning, and 835 leaves after a confirmed cancel. -1, 0 and 119 stay on
	 * the screen. Any other value finishes the host with the clear-IBAN-and-BIC flag set.
	 */
	@Subscribe public void onIntResultEvent(IntResultEvent event) {
		Logger.debug(this, "onOkCancelResult: " + event.getResult());
		if (event.getResult() == 2) getPtsbActivity().logout();

		// Returning here keeps the user on the code screen whatever dialog result arrives.
		if (progressState == ProgressState.TWOFA_CODE_ENTRY) return;

		if (event.getResult() == 7) { // click on continue on transfer charges warning
			submitRequest();

		} else if (event.getResult() == 835) { // the user confirmed the cancel action
			// Inside a transfer flow, cancel ends with an empty RESULT_OK so the caller gets no
			// selected account; otherwise MainActivity is brought back with CLEAR_TOP only.
			if (isCalledByTransfer) {
				getActivity().setResult(Activity.RESULT_OK, new Intent());
				getActivity().finish();
			} else {
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}

		} else if (event.getResult() == -1 || event.getResult() == 0 || event.getResult() == 119) { // stay on screen

		} else { // pay again
			Intent returnIntent = new Intent();
			Bundle resultExtras = new Bundle();
			resultExtras.putBoolean("ReviewConfirmationFragment.RESULT_DATA_CLEAR_IBAN_AND_BIC", true);
			returnIntent.putExtras(resultExtras);

			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		}

		// Checked after the chain above, so result 119 during REQUESTING_STEP_2 returns to code
		// entry; the views are not redrawn here.
		if (event.getResult() == 119 && this.progressState == ProgressState.REQUESTING_STEP_2) { // Two Factor Authentication failure continue
			progressState = ProgressState.TWOFA_CODE_ENTRY;
		}
	}

	/**
	 * Handle general Api errors, any specific error handling should be dealt with separately
	 * @param event Api Error containing http response code and optional ErrorData from server
	 */
	@Override
	protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
		// The action button is hidden and progress stopped before any branch, so every error path
		// leaves the review button gone.
		mProgressBar.setVisibility(View.INVISIBLE);
		mContainerActionButton.setVisibility(View.GONE);

		ErrorData errorData = event.getErrorData();
		int errorId = -1;

		// Only the first validation error's id decides the branch below; -1 means there were no
		// validation errors.
		if (errorData != null && errorData.getValidationErrors() != null && !errorData.getValidationErrors().isEmpty()) {
			errorId = errorData.getValidationErrors().get(0).getId();
		}
		/* Mobile Money */
		if (errorData != null && errorData.containsValidationError(8070)) {
			event.setAlreadyHandled(true);
			showInfoDialog(errorData.getHeaderTitle(), errorData.getValidationError(8070).getMessage());
		} else if (errorData != null && errorData.containsValidationError(8071)) {
			event.setAlreadyHandled(true);
			showInfoDialog(errorData.getHeaderTitle(), errorData.getValidationError(8071).getMessage());
		}


		/* Standing order errors */
		if (errorId == 6476) {
			// This error returns the flow to code entry, so the user can enter a code again on the
			// same request.
			AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, errorData, 412, true).show(getActivity().getSupportFragmentManager(), "info_dialog");

			progressState = ProgressState.TWOFA_CODE_ENTRY;
			updateViewsForState();
			trackProgressState();

		} else if (errorId == 6495 || errorId == 6493) {
			AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR, errorData, 102, true).show(getActivity().getSupportFragmentManager(), "info_dialog");
			// The state becomes FAILED without a redraw, so the layout stays as it was until
			// something else updates it.
			progressState = ProgressState.FAILED;

		} else if (event.isFailure()) { // TIMED OUT REQUESTS
			getPtsbActivity().handleNetworkErrorResponse(event.getThrowable(), false);
			event.setAlreadyHandled(true);
			resetLoadingState();

		} else if ((event.getRequestCode() == 20 || event.getRequestCode() == 30 || event.getRequestCode() == 50 || event.getRequestCode() == 60 || event.getRequestCode() == 70 || event.getRequestCode() == 80 || event.getRequestCode() == 90)  // these require handling display with transfer fragment
						&& event.getResponseStatus() != 401) {

			String failErrorMessage = null;

			if (errorData != null && errorData.getValidationErrors() != null && !errorData.getValidationErrors().isEmpty()) {
				ValidationError error = errorData.getValidationErrors().get(0);
				// For VPP, a first validation error that showError accepts sends the user back to
				// code entry and skips the failure layout.
				if (is2Fa && getPtsbActivity().showError(errorData, false, 0, true)) {
					progressState = ProgressState.TWOFA_CODE_ENTRY;
					return;
				}
				failErrorMessage = error.getMessage();
				Logger.info(this, failErrorMessage);
			}

			progressState = ProgressState.FAILED;
			trackProgressState();


			// Dialer errors, except 5261, go to the base handler only. 5261, like any non-dialer
			// error, gets the inline failure layout, and 5261 then also reaches the base handler
			// in the check below.
			if (getPtsbActivity().errorIdRequiresDialer(errorId) && errorId != 5261) {
				super.handleApiErrorResponse(event);
			} else {

				if (failErrorMessage != null && !failErrorMessage.isEmpty()) {
					// Stored so updateViewsForState can show the same message if the FAILED view
					// is drawn again.
					actionReturnMessage = failErrorMessage; // holds the failure message to show in the fail state
					mTvFailMessage.setVisibility(View.VISIBLE);
					mTvFailMessage.setText(actionReturnMessage);
				} else {
					mTvFailMessage.setVisibility(View.INVISIBLE);
				}

				mContainer2Fa.setVisibility(View.GONE);
				mContainerStatus.setVisibility(View.VISIBLE);
				mContainerFooter.setVisibility(View.VISIBLE);
				mContainerSuccessful.setVisibility(View.GONE);
				mContainerFailed.setVisibility(View.VISIBLE);
				mBtnEdit.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.VISIBLE);
				mBtnDone.setVisibility(View.GONE);

				currentTitleResId = pageTitleFailResId;
				updateTitleBar();

				if (getPtsbActivity().errorIdRequiresDialer(errorId)) {
					super.handleApiErrorResponse(event);
				}
			}
		} else {
			super.handleApiErrorResponse(event);
			// After the base handling, 401 and 422 end the flow as FAILED for analytics; the
			// layout is not redrawn here.
			if (event.getResponseStatus() == 401 || event.getResponseStatus() == 422) {
				progressState = ProgressState.FAILED;
				trackProgressState();
			}
		}
	}

	@Override
	protected void handleNetworkErrorResponse(NetworkErrorResponseReceivedEvent event) {
		// Marked handled so no other handler acts on it; the timeout layout keeps the request data
		// on screen.
		event.setAlreadyHandled(true);
		progressState = ProgressState.NETWORK_ERROR;
		updateViewsForState();
	}

//==============================================================================================
// OnCreateView usual lifecycle methods etc
//==============================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_review_confirmation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Clearing both flags lets the window take input focus, so the soft keyboard can serve the
		// code field.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		// Local array used only by the fill loop below; valueViews is kept as a field for failure
		// colouring.
		TextView[] titleViews = new TextView[]{
						mTvTitleRow1,
						mTvTitleRow2,
						mTvTitleRow3,
						mTvTitleRow4,
						mTvTitleRow5,
						mTvTitleRow6,
						mTvTitleRow7,
						mTvTitleRow8,
						mTvTitleRow9,
						mTvTitleRow10,
						mTvTitleRow11
		};
		valueViews = new TextView[]{
						mTvValueRow1,
						mTvValueRow2,
						mTvValueRow3,
						mTvValueRow4,
						mTvValueRow5,
						mTvValueRow6,
						mTvValueRow7,
						mTvValueRow8,
						mTvValueRow9,
						mTvValueRow10,
						mTvValueRow11
		};

		// Arguments are read only on first creation; when savedInstanceState is non-null the
		// @State fields must already hold these values.
		if (savedInstanceState == null && getArguments() != null) {
			// Bundle.get returns Object, so the cast to T is unchecked; a wrong type shows up
			// later as an instanceof miss, and submitRequest then fails.
			request = (T) getArguments().get(ReviewConfirmationActivity.EXTRA_REQUEST);
			getArguments().getString(ReviewConfirmationActivity.EXTRA_CALLING_ACTIVITY);
			menuActivityClass = getArguments().getString(ReviewConfirmationActivity.EXTRA_MENU_ACTIVITY);

			fieldNames = getArguments().getStringArrayList(ReviewConfirmationActivity.EXTRA_FIELD_NAME);
			fieldValues = getArguments().getStringArrayList(ReviewConfirmationActivity.EXTRA_FIELD_VALUES);

			pageTitleReviewResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_TITLE_REVIEW_RES_ID, -1);
			pageTitlePerformingResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_TITLE_PERFORMING_RES_ID, -1);
			pageTitleSuccessResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_TITLE_SUCCESS_RES_ID, -1);
			pageTitleFailResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_TITLE_FAIL_RES_ID, -1);
			transferDestinationResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID, -1);
			actionButtonResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_ACTION_BUTTON_RES_ID, -1);
			mAlertMessageResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_ALERT_MESSAGE_RES_ID, -1);
			successTitleResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_SUCCESS_TITLE_RES_ID, -1);
			successMessageResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_SUCCESS_MESSAGE_RES_ID, -1);
			failMessageResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_FAIL_MESSAGE_RES_ID, -1);
			getArguments().getInt(ReviewConfirmationActivity.EXTRA_REPEAT_BUTTON_RES_ID, -1);
			isCalledByTransfer = getArguments().getBoolean(ReviewConfirmationActivity.EXTRA_IS_CALLED_BY_TRANSFER, false);
			shouldShowVisaLogo = getArguments().getBoolean(ReviewConfirmationActivity.EXTRA_DISPLAY_VISA_LOGO, false);
			shouldDisplayPayAgainButton = getArguments().getBoolean(ReviewConfirmationActivity.EXTRA_DISPLAY_PAY_AGAIN_BUTTON, true);
			transferFlowContinueButtonResId = getArguments().getInt(ReviewConfirmationActivity.EXTRA_DISPLAY_TRANSFER_FLOW_CONTINUE_BUTTON, -1);

			Logger.info(this, "should be false: " + shouldDisplayPayAgainButton);

			// The flow starts by showing the review title.
			currentTitleResId = pageTitleReviewResId;
			Logger.debug(this, "isCalledByTransfer? " + isCalledByTransfer);
		}

		// Without a request there is nothing to review or send, so the fragment throws here
		// instead of drawing an empty screen.
		if (request == null) throw new RuntimeException("No mRequest object received by this Fragment (replace this Runtime Exception with graceful handler after for release)");

		mTvBtnAction.setText(this.actionButtonResId);

		mTvSuccessTitle.setText(getString(this.successTitleResId));
		mTvFailTitle.setText(getString(this.failMessageResId));


		if (transferFlowContinueButtonResId != -1) {
			mTvTransferFlowContinue.setText(transferFlowContinueButtonResId);
		}

		showMobileHint();
		updateTitleBar();

		// fieldNames must not be null. With 4 names, rows 1 to 4 are filled and rows 5 to 11
		// hidden; names past the eleventh are not shown.
		int fieldCount = fieldNames.size();
		for (int i = 0; i < titleViews.length; i++) {
			if (i < fieldCount) {
				titleViews[i].setText(fieldNames.get(i));
				valueViews[i].setText(fieldValues.get(i));
			} else {
				titleViews[i].setVisibility(View.GONE);
				valueViews[i].setVisibility(View.GONE);
			}
		}

		mSvRoot.setVisibility(View.VISIBLE);
		mVisaLogoContainer.setVisibility(shouldShowVisaLogo ? View.VISIBLE : View.GONE);

		// Each edit re-checks the code length; the digits-entered event is tracked for every
		// change that leaves the code at exactly the required length.
		mEt2FaCode.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) {
				updateConfirmButton();

				if (mConfirmButtonEnabled) {
					AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_2fa_digits_entered), getString(R.string.analytics_placement_bottom_left));
				}
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		// Draws the initial or restored state once all the views are set up.
		updateViewsForState();

		mRl2FaCode.setOnClickListener(this::onCodeFieldClick);
		setHasOptionsMenu(true);
		// Forces onPrepareOptionsMenu to run again, so the help item reflects the request that was
		// just read.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.review_confirmation, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);


		// the help item is only shown for MobileMoney requests
		boolean isMobileMoney = request instanceof VppSendPaymentRequest;

		// The menu resource must contain this item, because findItem's result is used without a
		// null check.
		menu.findItem(R.id.action_mobilemoney_help).setVisible(isMobileMoney);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports analytics for the current state each time the fragment resumes, including after
		// recreation.
		trackProgressState();
	}

	/**
	 * Switches the code block to the VPP prompt: the first validation error's message becomes the
	 * body, so the response must carry at least one. The code is limited to 4 characters
	 * (setFilters replaces any existing filters), and mVpp2Fa makes updateConfirmButton require 4
	 * digits. The views are then set directly without calling updateViewsForState.
	 */
	private void showVppTwoFa(VppVisa2FAResponse vppVisa2FAResponse) {
		mTvBody.setText(vppVisa2FAResponse.getValidationErrors().get(0).getMessage());
		mTvConfTitle.setText(getResources().getString(R.string.mobile_money_registration_enter_last_four_digits_message_title));
		mEt2FaCode.setHint(getResources().getString(R.string.mobile_money_registration_enter_last_four_digits_textfield_placeholder));
		mEt2FaCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		mVpp2Fa = true;
		progressState = ProgressState.TWOFA_CODE_ENTRY;
		trackProgressState();

		mContainerActionButton.setVisibility(View.GONE);
		mContainer2Fa.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
}
