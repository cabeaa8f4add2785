package ie.calronia.ptsbandroid.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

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
import ie.calronia.api.models.requests.AddPayeeRequest;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.ui.activities.InternalTransferActivity;
import ie.calronia.ptsbandroid.ui.activities.PaySomeoneBankAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.PaymentFormActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;

/** Payments reviewed and confirmed against the bank server replacement, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static final String CARD = "1234567890";
    private BankServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        TestLogin.logIn(CARD, "secret1", "4000123412341234");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void aTransferBetweenTwoAccountsMovesTheMoneyAndShowsTheReference() {
        InternalTransferActivity form = start(InternalTransferActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null, 5000);
        to.setSelection(1); // Demand Deposit ~7788; from is the Current Account ~5678
        Activity review = fillAndReview(form, "20.00", "savings");
        assertTrue(texts(review).toString(), texts(review).containsAll(Arrays.asList("Current Account ~5678", "Demand Deposit ~7788", "€20.00")));

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 5000);

        assertTrue(texts(review).toString(), texts(review).stream().anyMatch(text -> text.matches("Reference: PT\\d+")));
        assertEquals(new BigDecimal("1500.50"), server.payments().balance("90151234005678"));
        assertEquals(new BigDecimal("320.00"), server.payments().balance("90151234007788"));
    }

    @Test
    public void aPaymentOverTheBalanceIsRefusedAndShowsTheFailView() {
        PaySomeoneBankAccountActivity form = start(PaySomeoneBankAccountActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null && to.getAdapter().getCount() == 1, 5000);
        Activity review = fillAndReview(form, "1600.00", "rent");

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_failed).isShown(), 5000);

        assertTrue(texts(review).toString(), texts(review).contains("The amount is more than the balance of the account you pay from."));
        assertTrue(review.findViewById(R.id.btn_edit).isShown());
        assertEquals(new BigDecimal("1520.50"), server.payments().balance("90151234005678"));
    }

    @Test
    public void aPayeeIsAddedWithTheTextedCodeNotAWrongOne() {
        Intent intent = new Intent().putExtra(ReviewConfirmationActivity.EXTRA_REQUEST,
                        new AddPayeeRequest("Anne Byrne", "IE64IRCE92050112345678", "IRCEIE2D", "rent", null))
                .putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_NAME, new ArrayList<>(Arrays.asList("Name", "IBAN")))
                .putStringArrayListExtra(ReviewConfirmationActivity.EXTRA_FIELD_VALUES,
                        new ArrayList<>(Arrays.asList("Anne Byrne", "IE64IRCE92050112345678")))
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_REVIEW_RES_ID, R.string.review_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_PERFORMING_RES_ID, R.string.review_performing_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_SUCCESS_RES_ID, R.string.review_success_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_TITLE_FAIL_RES_ID, R.string.review_fail_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_ACTION_BUTTON_RES_ID, R.string.review_button_add)
                .putExtra(ReviewConfirmationActivity.EXTRA_SUCCESS_TITLE_RES_ID, R.string.review_payee_success_title)
                .putExtra(ReviewConfirmationActivity.EXTRA_SUCCESS_MESSAGE_RES_ID, R.string.review_payee_success_message)
                .putExtra(ReviewConfirmationActivity.EXTRA_FAIL_MESSAGE_RES_ID, R.string.review_payee_fail_message)
                .putExtra(ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID, R.string.review_destination_payee);
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, intent);

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.et_2fa_code).isShown() && server.payments().sentCode(CARD) != null, 5000);
        String code = server.payments().sentCode(CARD);
        EditText codeField = review.findViewById(R.id.et_2fa_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.settle(1000);
        assertTrue(review.findViewById(R.id.et_2fa_code).isShown());
        assertEquals(code, server.payments().sentCode(CARD));

        codeField.setText(code);
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 5000);
        assertTrue(texts(review).toString(), texts(review).contains("Anne Byrne can now be paid."));

        PaySomeoneBankAccountActivity form = start(PaySomeoneBankAccountActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null, 5000);
        assertEquals("Anne Byrne ~5678", to.getAdapter().getItem(1));
    }

    /** Enters amount and reference, taps Next, and starts the review screen the form asked for. */
    private Activity fillAndReview(PaymentFormActivity form, String amount, String reference) {
        Spinner from = form.findViewById(R.id.payment_from_account);
        Screens.waitFor(() -> from.getAdapter() != null, 5000);
        ((EditText) form.findViewById(R.id.payment_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.payment_reference)).setText(reference);
        form.findViewById(R.id.payment_next).performClick();
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(ReviewConfirmationActivity.class.getName(), next.getComponent().getClassName());
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, next);
        Screens.settle(100);
        return review;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Screens.settle(100);
        return controller.get();
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }
}
