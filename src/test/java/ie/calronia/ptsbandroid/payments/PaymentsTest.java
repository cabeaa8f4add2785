/*
 * Drives the payment screens end to end under Robolectric against a local bank server that each
 * test starts fresh and logs into. A test opens a form through start, fills it through pick and
 * fillAndReview or reviewNewPayee, taps the review screen's action, waits for the result view,
 * then checks the screen texts and the balances or sent codes the server reports. Every activity
 * opened through start is kept in controllers so tearDown can wind it down, while the pickers that
 * pick opens are torn down by pick itself. The setup field carries the add-payee screen from
 * reviewNewPayee to the test that hands a result back to it.
 */
package ie.calronia.ptsbandroid.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bank.server.BankServer;
import com.google.gson.Gson;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.requests.VppSendPaymentRequest;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.models.PayeeListItem;
import ie.calronia.ptsbandroid.ui.activities.InternalTransferActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.PaySomeoneBankAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.PayeeListActivity;
import ie.calronia.ptsbandroid.ui.activities.PaymentFormActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;
import ie.calronia.ptsbandroid.ui.activities.SelectAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupThirdPartyPayeeActivity;

/** Payments reviewed and confirmed against the bank server replacement, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Login number passed to TestLogin, and also the key under which the server records the
     * confirmation code it sent, so the payee tests read that code back with it.
     */
    private static final String CARD = "1234567890";
    private BankServer server;
    /**
     * Controllers of the screens opened through start, in opening order; tearDown pauses, stops
     * and destroys each so no activity outlives its test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** The add-payee screen reviewNewPayee filled in. */
    private SetupThirdPartyPayeeActivity setup;

    @Before
    public void setUp() throws Exception {
        // Order matters: each test gets a new server, APIService is pointed at its URL, and any
        // session left in the shared instance is dropped before logging in again.
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        TestLogin.logIn(CARD, "secret1", "4000123412341234");
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(0); // runs what the last tap queued (ButterKnife re-enables clicks that way)
        // Destroying only after the settle above means the queued click work still runs against
        // activities that are alive.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // The session is cleared and the server shut down last, once the activities are gone.
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void aTransferBetweenTwoAccountsPickedInTheAccountListMovesTheMoneyAndShowsTheReference() {
        InternalTransferActivity form = start(InternalTransferActivity.class, new Intent());
        // The from-picker lists the accounts that can pay; row 0 picks the current account ending
        // 5678, which then drops out of the to-picker's rows.
        assertEquals(Arrays.asList("Current Account ~5678", "Demand Deposit ~7788"),
                pick(form, R.id.payment_from_account, SelectAccountActivity.class, 0));
        assertEquals(Arrays.asList("Demand Deposit ~7788", "Visa Card ~9012"), // not the account paid from
                pick(form, R.id.payment_to_picked, SelectAccountActivity.class, 0));
        // The from field is already filled here, so fillAndReview makes no pick of its own.
        Activity review = fillAndReview(form, "20.00", "savings");
        assertTrue(texts(review).toString(), texts(review).containsAll(Arrays.asList("Current Account ~5678", "Demand Deposit ~7788", "€20.00")));

        review.findViewById(R.id.btn_action).performClick();
        // The result view appears only after the server has answered, so the test waits on it
        // instead of asserting straight after the click.
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // The reference is matched by pattern because its number comes from the server.
        assertTrue(texts(review).toString(), texts(review).stream().anyMatch(text -> text.matches("Reference: PT\\d+")));
        // Worked numbers: the current account starts at 1520.50 and the deposit account at 300.00,
        // so moving 20.00 leaves 1500.50 and 320.00.
        assertEquals(new BigDecimal("1500.50"), server.payments().balance("90151234005678"));
        assertEquals(new BigDecimal("320.00"), server.payments().balance("90151234007788"));
    }

    @Test
    public void theVisaBillShortcutOfTheAccountDetailsOpensATransferToTheCard() {
        // The card's summary is parsed from JSON and passed as a Parcelable extra, the way a
        // shortcut opens the transfer, so the to field must show the card before any pick is made.
        AccountSummary visa = new Gson().fromJson("{\"accountNumber\": \"4000123412349012\", \"last4Digits\": \"9012\", \"name\": \"Visa Card\"}",
                AccountSummary.class);
        InternalTransferActivity form = start(InternalTransferActivity.class,
                new Intent().putExtra(InternalTransferActivity.EXTRA_SELECTED_TO_ACCOUNT, (Parcelable) visa));
        assertEquals("Visa Card ~9012", ((TextView) form.findViewById(R.id.payment_to_picked)).getText().toString());
        // No from account was picked in this test, so fillAndReview picks row 0, the current
        // account.
        Activity review = fillAndReview(form, "100", "visa");

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // The card's balance starts at -250.00, so paying 100 leaves -150.00.
        assertEquals(new BigDecimal("-150.00"), server.payments().balance("4000123412349012"));
    }

    @Test
    public void aPaymentOverTheBalanceIsRefusedAndShowsTheFailView() {
        PaySomeoneBankAccountActivity form = start(PaySomeoneBankAccountActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        // Waits until the payee spinner has loaded, with one entry at this point.
        Screens.waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == 1, 15000);
        // 1600.00 is more than the 1520.50 balance of the current account that fillAndReview
        // picks.
        Activity review = fillAndReview(form, "1600.00", "rent");

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_failed).isShown(), 15000);

        assertTrue(texts(review).toString(), texts(review).contains("The amount is more than the balance of the account you pay from."));
        // The refused payment leaves the balance as it was.
        assertEquals(new BigDecimal("1520.50"), server.payments().balance("90151234005678"));

        // Edit closes the review with a result flag, read here by its string key, telling the form
        // to reopen for editing.
        review.findViewById(R.id.btn_edit).performClick();
        assertTrue(review.isFinishing());
        assertTrue(shadowOf(review).getResultIntent().getBooleanExtra("ReviewConfirmationFragment.RESULT_DATA_EDIT_FORM", false));
    }

    @Test
    public void aPayeeIsAddedWithTheTextedCodeNotAWrongOne() {
        // An empty intent opens the add-payee screen on its own, not from a payment form.
        ReviewConfirmationActivity review = reviewNewPayee(new Intent());

        review.findViewById(R.id.btn_action).performClick();
        // Both the code field and the server's record of a sent code are awaited, since either can
        // come first.
        Screens.waitFor(() -> review.findViewById(R.id.et_2fa_code).isShown() && server.payments().sentCode(CARD) != null, 15000);
        String code = server.payments().sentCode(CARD);
        EditText codeField = review.findViewById(R.id.et_2fa_code);
        // Whichever code was sent, this enters a six-digit code that differs from it.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        review.findViewById(R.id.btn_confirm).performClick();
        // settle rather than waitFor, because nothing should change: the code field must stay up
        // and no new code may be sent.
        Screens.settle(1000);
        assertTrue(review.findViewById(R.id.et_2fa_code).isShown());
        assertEquals(code, server.payments().sentCode(CARD));

        // The right code in the same field then completes the payee.
        codeField.setText(code);
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);
        assertTrue(texts(review).toString(), texts(review).contains("Anne Byrne can now be paid."));

        // A new payment form fetches its payees again, and the new payee shows as the spinner's
        // second entry.
        PaySomeoneBankAccountActivity form = start(PaySomeoneBankAccountActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null, 15000);
        assertEquals("Anne Byrne ~5678", to.getAdapter().getItem(1));
    }

    @Test
    public void aPayeeAddedFromAPaymentComesBackAsThePayeeToPay() {
        PaySomeoneBankAccountActivity form = start(PaySomeoneBankAccountActivity.class, new Intent());
        // The form's own controller, just added by start, is kept so its lifecycle can be driven
        // when the result comes back.
        ActivityController<?> formController = controllers.get(controllers.size() - 1);
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null && form.findViewById(R.id.payment_add).isShown(), 15000);
        form.findViewById(R.id.payment_add).performClick();
        // The intent the form started for a result is reused as the request when its result is
        // handed back.
        Intent addPayee = shadowOf(form).getNextStartedActivityForResult().intent;

        // reviewNewPayee opens the add-payee screen with that intent, so setup is the screen the
        // form started.
        ReviewConfirmationActivity review = reviewNewPayee(addPayee);
        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.et_2fa_code).isShown() && server.payments().sentCode(CARD) != null, 15000);
        ((EditText) review.findViewById(R.id.et_2fa_code)).setText(server.payments().sentCode(CARD));
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.btn_transfer_flow_continue).isShown(), 15000);
        review.findViewById(R.id.btn_transfer_flow_continue).performClick();
        // Continue finishes the review with the new payee as its result intent.
        Screens.waitFor(review::isFinishing, 15000);
        Intent added = shadowOf(review).getResultIntent();
        assertEquals("Anne Byrne", ((PayeeListItem) added.getParcelableExtra(PayeeListActivity.EXTRA_SELECTED_ACCOUNT))
                .getThirdPartyAccount().getName());

        // the add-payee screen hands the new payee on to the payment, which comes back to the front
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, added);
        // Receiving the review's result makes the add-payee screen finish, passing the payee on as
        // its own result.
        assertTrue(setup.isFinishing());
        // Pausing before the result and resuming after follows the platform's order, in which
        // onActivityResult runs before onResume.
        formController.pause();
        shadowOf(form).receiveResult(addPayee, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        formController.resume();
        // Once resumed, the form selects the new payee by itself.
        Screens.waitFor(() -> "Anne Byrne ~5678".equals(to.getSelectedItem()), 15000);
    }

    /** Slip mended: after a Visa mobile money payment the screen stayed "sending", so Done did nothing. */
    @Test
    public void aVisaMobileMoneyPaymentConfirmedWithTheCardsDigitsEndsWithDoneGoingHome() {
        // The review screen is started directly with a built request and the field names, values
        // and string resources it shows.
        Intent intent = new Intent()
                .putExtra(ReviewConfirmationActivity.EXTRA_REQUEST, new VppSendPaymentRequest("4000123412349012", "0861112222", "15.00"))
                .putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_NAME, new ArrayList<>(Arrays.asList("To", "Amount")))
                .putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_VALUES, new ArrayList<>(Arrays.asList("0861112222", "€15.00")))
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_REVIEW_RES_ID, R.string.review_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_PERFORMING_RES_ID, R.string.review_performing_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_SUCCESS_RES_ID, R.string.review_success_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_FAIL_RES_ID, R.string.review_fail_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_ACTION_BUTTON_RES_ID, R.string.review_button_pay)
                .putExtra(ReviewConfirmationActivity.EXTRA_SUCCESS_TITLE_RES_ID, R.string.review_payment_success_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_FAIL_MESSAGE_RES_ID, R.string.review_fail_message)
                .putExtra(ReviewConfirmationActivity.EXTRA_DISPLAY_VISA_LOGO, true);
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, intent);
        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.et_2fa_code).isShown(), 15000);
        ((EditText) review.findViewById(R.id.et_2fa_code)).setText("9012");
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.btn_done).isShown(), 15000);
        // The card's balance starts at -250.00, so the 15.00 payment leaves -265.00.
        assertEquals(new BigDecimal("-265.00"), server.payments().balance("4000123412349012"));

        review.findViewById(R.id.btn_done).performClick();

        // Done must start the home screen and close the review.
        assertEquals(MainActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }

    /** Fills in the add-payee screen as a user would, taps Next, and starts the review it asked for. */
    private ReviewConfirmationActivity reviewNewPayee(Intent intent) {
        // Kept in the field so a test can later hand the review's result back to this screen.
        setup = start(SetupThirdPartyPayeeActivity.class, intent);
        ((EditText) setup.findViewById(R.id.payee_name)).setText("Anne Byrne");
        ((EditText) setup.findViewById(R.id.payee_iban)).setText("IE64 IRCE 9205 0112 3456 78");
        ((EditText) setup.findViewById(R.id.payee_bic)).setText("IRCEIE2D");
        setup.findViewById(R.id.payee_next).performClick();
        // peek rather than get leaves the started intent queued on the add-payee screen, where the
        // payee test takes it again to return the review's result.
        Intent next = shadowOf(setup).peekNextStartedActivityForResult().intent;
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, next);
        // The review shows the IBAN with its spaces removed.
        assertTrue(texts(review).toString(), texts(review).containsAll(Arrays.asList("Anne Byrne", "IE64IRCE92050112345678")));
        return review;
    }

    /**
     * Taps the form's view that opens a picker (of accounts or bills), picks the row there and hands
     * the pick back to the form; returns the rows the picker showed.
     */
    static <T extends Activity> List<String> pick(Activity form, int viewId, Class<T> picker, int row) {
        form.findViewById(viewId).performClick();
        // The started intent also serves as the request when the result is handed back below.
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        // The picker runs on its own controller, outside controllers, and is destroyed here once
        // its result is taken.
        ActivityController<T> controller = Robolectric.buildActivity(picker, intent).setup();
        ListView list = controller.get().findViewById(R.id.payment_list);
        // Rows load asynchronously, so the adapter is awaited first.
        Screens.waitFor(() -> list.getAdapter() != null, 15000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        // Rows are read before the click, so the list returned is what the picker offered.
        shadowOf(list).performItemClick(row);
        // Result code and data are copied from the picker to the form, as the platform would do
        // when the picker finishes.
        shadowOf(form).receiveResult(intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        return rows;
    }

    /** Picks the first account to pay from unless one is, enters amount and reference, taps Next, and starts the review. */
    private Activity fillAndReview(PaymentFormActivity form, String amount, String reference) {
        // An empty from field means nothing has been picked yet; an account the test picked
        // earlier is kept.
        if (((TextView) form.findViewById(R.id.payment_from_account)).length() == 0) {
            pick(form, R.id.payment_from_account, SelectAccountActivity.class, 0);
        }
        ((EditText) form.findViewById(R.id.payment_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.payment_reference)).setText(reference);
        form.findViewById(R.id.payment_next).performClick();
        // The review is started by hand from the intent the form asked for, after checking its
        // target class.
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ReviewConfirmationActivity.class.getName(), next.getComponent().getClassName());
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, next);
        // Gives the review screen time to fill its fields before the caller reads them.
        Screens.settle(100);
        return review;
    }

    /**
     * Every screen opened here is registered for tearDown, and settle lets its start-up work run.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Screens.settle(100);
        return controller.get();
    }

    private static List<String> texts(Activity activity) {
        // Reads the texts shown anywhere in the window's view tree.
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }
}
