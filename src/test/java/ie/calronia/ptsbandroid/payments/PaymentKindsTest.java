/*
 * Robolectric tests for the less common payment kinds and the bill, standing order, account picker
 * and terms screens. Each test runs as a user logged in through TestLogin against a fresh
 * BankServer. A form activity starts ReviewConfirmationActivity for result; the test reads that
 * intent and starts the review itself. It then confirms, sometimes through a charges dialog or a
 * code the server texted, and checks the visible texts, server call counts and balances in
 * server.payments(). When one screen's result must reach another, the test hands it over with
 * receiveResult. Every controller goes into controllers, so tearDown can destroy them all.
 */
package ie.calronia.ptsbandroid.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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
import com.google.firebase.analytics.FirebaseAnalytics;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.ui.activities.BillListActivity;
import ie.calronia.ptsbandroid.ui.activities.EmergencyCashMenuActivity;
import ie.calronia.ptsbandroid.ui.activities.InternationalPaymentActivity;
import ie.calronia.ptsbandroid.ui.activities.ManageBillActivity;
import ie.calronia.ptsbandroid.ui.activities.MobileTopupActivity;
import ie.calronia.ptsbandroid.ui.activities.PayBillActivity;
import ie.calronia.ptsbandroid.ui.activities.PaymentFormActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;
import ie.calronia.ptsbandroid.ui.activities.SelectAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupBillPayeeActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupStandingOrderActivity;
import ie.calronia.ptsbandroid.ui.activities.StandingOrderListActivity;
import ie.calronia.ptsbandroid.ui.activities.TermsAndConditionsActivity;
import ie.calronia.ptsbandroid.ui.fragments.SelectAccountFragment;

/** The less central payment kinds and the bill, standing order, account and terms screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentKindsTest {

    /**
     * Used both to log in and to look up the code the server texted during confirmWithCode.
     */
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
        Screens.settle(0); // runs what the last tap queued (ButterKnife re-enables clicks that way)
        for (ActivityController<?> controller : controllers) {
            // Destroys each activity a test started, in start order, including ones that have
            // already finished.
            controller.pause().stop().destroy();
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void anInternationalPaymentIsMadeOnlyAfterItsChargesAreAccepted() {
        InternationalPaymentActivity form = start(InternationalPaymentActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        // The to-account spinner is filled from the server, so the form is not usable until its
        // adapter exists.
        Screens.waitFor(() -> to.getAdapter() != null, 15000);
        ReviewConfirmationActivity review = fillAndReview(form, "100");

        // The first tap only raises the charges dialog.
        review.findViewById(R.id.btn_action).performClick();
        Screens.settle(300);
        // No transfer has been sent while the charges are still unaccepted.
        assertEquals(0, server.callCount("transfers/international"));
        // Accepting the charges dialog is what sends the payment.
        click(review, "info_dialog", DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // The balances asserted in this class fit a starting balance of 1520.50 (1500.50 after a
        // 20 top-up, 1490.50 after a 30 bill), so this is 1520.50 less the 100 sent.
        assertEquals(new BigDecimal("1420.50"), server.payments().balance("90151234005678"));
    }

    @Test
    public void aMobileTopUpShowsItsWarningThenTheReference() {
        MobileTopupActivity form = start(MobileTopupActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.payment_detail)).setText("0861234567");
        ReviewConfirmationActivity review = fillAndReview(form, "20");
        // The warning is shown on the review screen, before the user confirms.
        assertTrue(texts(review).contains("Top-ups cannot be cancelled once sent."));

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // The message argument lists every visible text, so a failure shows what the screen held.
        // The reference must be "PT" followed by digits.
        assertTrue(texts(review).toString(), texts(review).stream().anyMatch(text -> text.matches("Reference: PT\\d+")));
        // 1520.50 less the 20 top-up.
        assertEquals(new BigDecimal("1500.50"), server.payments().balance("90151234005678"));
    }

    @Test
    public void emergencyCashShowsTheBanksMessageForTheCollector() {
        EmergencyCashMenuActivity form = start(EmergencyCashMenuActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.payment_detail)).setText("0861234567");
        ReviewConfirmationActivity review = fillAndReview(form, "50");

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // The bank's message names the phone number typed on the form.
        assertTrue(texts(review).toString(), texts(review).contains(
                "The cash can be collected at any of our ATMs with the code texted to 0861234567 within 24 hours."));
    }

    @Test
    public void aStandingOrderIsSetUpWithTheTextedCodeAndListed() {
        SetupStandingOrderActivity form = start(SetupStandingOrderActivity.class, new Intent());
        Spinner to = form.findViewById(R.id.payment_to_account);
        Screens.waitFor(() -> to.getAdapter() != null, 15000);
        // The from-account, amount and start date are set by hand here, so reviewAgain is used
        // instead of fillAndReview.
        PaymentsTest.pick(form, R.id.payment_from_account, SelectAccountActivity.class, 0);
        ((EditText) form.findViewById(R.id.payment_amount)).setText("25");
        ((EditText) form.findViewById(R.id.payment_detail)).setText("2030-05-01");
        ReviewConfirmationActivity review = reviewAgain(form);
        // Setting up a standing order needs the texted code.
        confirmWithCode(review);
        assertTrue(texts(review).toString(), texts(review).contains("Your standing order to Sean Kelly is set up."));

        StandingOrderListActivity orders = start(StandingOrderListActivity.class, new Intent());
        ListView list = orders.findViewById(R.id.payment_list);
        Screens.waitFor(() -> list.getAdapter() != null, 15000);
        // Index 1 because PaymentListsTest shows one existing order for this user at index 0, so
        // the new order is listed second.
        assertEquals("Sean Kelly: €25.00 monthly from 2030-05-01", list.getAdapter().getItem(1));
    }

    /** With the slip mended that reported the bill's screens as the payee's. */
    @Test
    public void aBillPayeeIsAddedWithTheTextedCode() {
        // Drops screen views logged earlier, so the list below holds only this test's screens.
        FirebaseAnalytics.clearLogged();
        SetupBillPayeeActivity setup = start(SetupBillPayeeActivity.class, new Intent());
        ((EditText) setup.findViewById(R.id.bill_biller_name)).setText("Gas Networks");
        ((EditText) setup.findViewById(R.id.bill_reference)).setText("GN-77");
        setup.findViewById(R.id.bill_next).performClick();
        // The setup screen starts the review for result; its recorded intent is used to start the
        // review here.
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, shadowOf(setup).getNextStartedActivityForResult().intent);

        confirmWithCode(review);

        assertTrue(texts(review).toString(), texts(review).contains("Gas Networks, reference GN-77, can now be paid."));
        // Gathers the screen_name of every screen_view event in the order they were logged.
        List<String> screens = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getLoggedEvents()) {
            if (event.name.equals("screen_view")) {
                screens.add(event.params.getString("screen_name"));
            }
        }
        assertTrue(screens.toString(), screens.containsAll(Arrays.asList("add:bill:review", "add:bill:2fa", "add:bill:complete")));
        // No screen may be reported under the payee names.
        assertTrue(screens.toString(), screens.stream().noneMatch(screen -> screen.startsWith("add:payee")));
    }

    @Test
    public void aBillPickedInTheBillListIsPaid() {
        PayBillActivity form = start(PayBillActivity.class, new Intent());
        // PaymentsTest.pick opens BillListActivity and takes row 0. Its returned list must hold
        // exactly that bill's label.
        assertEquals(Arrays.asList("Electric Ireland ELEC-2231"), PaymentsTest.pick(form, R.id.payment_to_picked, BillListActivity.class, 0));
        ReviewConfirmationActivity review = fillAndReview(form, "30");
        // The review shows both the source account and the bill being paid.
        assertTrue(texts(review).toString(), texts(review).containsAll(Arrays.asList("Current Account ~5678", "Electric Ireland ELEC-2231")));

        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);

        // 1520.50 less the 30 paid.
        assertEquals(new BigDecimal("1490.50"), server.payments().balance("90151234005678"));
    }

    @Test
    public void aBillPayeeAddedFromABillPaymentComesBackAsTheBillToPay() {
        PayBillActivity form = start(PayBillActivity.class, new Intent());
        // The form's controller is the last one added; it is kept so the form can be paused and
        // resumed around its result.
        ActivityController<?> formController = controllers.get(controllers.size() - 1);
        // The add button starts SetupBillPayeeActivity for result, and its intent is used to start
        // that screen.
        form.findViewById(R.id.payment_add).performClick();
        Intent addBill = shadowOf(form).getNextStartedActivityForResult().intent;
        SetupBillPayeeActivity setup = start(SetupBillPayeeActivity.class, addBill);
        ((EditText) setup.findViewById(R.id.bill_biller_name)).setText("Gas Networks");
        ((EditText) setup.findViewById(R.id.bill_reference)).setText("GN-77");
        setup.findViewById(R.id.bill_next).performClick();
        Intent reviewIntent = shadowOf(setup).getNextStartedActivityForResult().intent;
        ReviewConfirmationActivity review = start(ReviewConfirmationActivity.class, reviewIntent);
        confirmWithCode(review);
        // Continue after success finishes the review, which sets its result for the setup screen.
        review.findViewById(R.id.btn_transfer_flow_continue).performClick();
        Screens.waitFor(review::isFinishing, 15000);

        // Results go back up the chain by hand: first the review's result to the setup screen,
        // then the setup screen's result to the form.
        shadowOf(setup).receiveResult(reviewIntent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        // Pausing before delivery and resuming after follows Android's order, which delivers a
        // result to a paused activity just before it resumes.
        formController.pause();
        shadowOf(form).receiveResult(addBill, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        formController.resume();

        // The newly added payee becomes the bill picked on the form.
        assertEquals("Gas Networks GN-77", ((TextView) form.findViewById(R.id.payment_to_picked)).getText().toString());
    }

    @Test
    public void aBillPayeeIsDeletedOnceTheUserConfirms() {
        ManageBillActivity bill = start(ManageBillActivity.class, new Intent().putExtra(ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT,
                new BillTransferAccount("bl-1", "Electric Ireland", "ELEC-2231")));
        assertTrue(texts(bill).contains("ELEC-2231"));

        bill.findViewById(R.id.bill_delete).performClick();
        // Lets the confirmation dialog be added before click looks it up by tag.
        Screens.settle(100);
        click(bill, "delete_bill", DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor(bill::isFinishing, 15000);

        assertEquals(1, server.callCount("bills/delete"));
        // RESULT_OK tells the caller that the bill is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
    }

    /** Slip mended: each recreation (a rotation) laid another account list over the first. */
    @Test
    public void theAccountPickerKeepsOneListWhenRecreated() {
        // Built here rather than through start() to keep a typed controller for recreate. It is
        // still added to controllers for tearDown.
        ActivityController<SelectAccountActivity> controller = Robolectric.buildActivity(SelectAccountActivity.class, new Intent()).setup();
        controllers.add(controller);
        // Recreation stands in for a rotation.
        controller.recreate();
        Screens.settle(100);

        // Exactly one account fragment may be attached after recreation.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SelectAccountFragment).count());
    }

    @Test
    public void acceptingTheTermsTellsTheCaller() {
        TermsAndConditionsActivity terms = start(TermsAndConditionsActivity.class,
                new Intent().putExtra(TermsAndConditionsActivity.EXTRA_TERMS_TEXT, "Pay on time."));
        assertTrue(texts(terms).contains("Pay on time."));

        terms.findViewById(R.id.terms_accept).performClick();

        assertTrue(terms.isFinishing());
        // The caller learns of acceptance from RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    /**
     * Only for flows that ask for a texted code. The first tap makes the server send a code for
     * CARD, and the wait needs both the code field shown and that code present before typing it.
     */
    private void confirmWithCode(ReviewConfirmationActivity review) {
        review.findViewById(R.id.btn_action).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.et_2fa_code).isShown() && server.payments().sentCode(CARD) != null, 15000);
        ((EditText) review.findViewById(R.id.et_2fa_code)).setText(server.payments().sentCode(CARD));
        review.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> review.findViewById(R.id.container_successful).isShown(), 15000);
    }

    private static void click(FragmentActivity activity, String tag, int button) {
        // Finds the dialog by its fragment tag. The cast to AlertDialog fits only dialogs built as
        // androidx AlertDialogs.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Runs the work the button queued before the caller asserts.
        Screens.settle(100);
    }

    private ReviewConfirmationActivity fillAndReview(PaymentFormActivity form, String amount) {
        // Always takes the first from-account (row 0).
        PaymentsTest.pick(form, R.id.payment_from_account, SelectAccountActivity.class, 0);
        ((EditText) form.findViewById(R.id.payment_amount)).setText(amount);
        return reviewAgain(form);
    }

    private ReviewConfirmationActivity reviewAgain(PaymentFormActivity form) {
        // Next starts the review for result. Robolectric only records the intent, so the review is
        // started from it here.
        form.findViewById(R.id.payment_next).performClick();
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        return start(ReviewConfirmationActivity.class, next);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity to resume; the 100 ms settle then lets queued work, such as
        // list loads started on resume, run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        Screens.settle(100);
        return controller.get();
    }

    private static List<String> texts(Activity activity) {
        // Collects the visible texts under the whole window, including any dialogs the activity
        // shows.
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }
}
