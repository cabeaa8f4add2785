/*
 * Drives the resume flow of the application activity against a local bank server: first the mobile
 * number, then a six-digit PAN, then the SMS code that the server records. logIn starts the
 * activity at the mobile login screen, goes through enterMobileAndPan and waits for the SMS
 * confirmation screen. Each test then reads the code the server texted and enters it, enters a
 * wrong one, or enters one the server has expired. typePan and enterMobileAndPan are static,
 * package-visible and accept any Activity.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownEditView;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Resuming an application: mobile number, PAN, the code texted to the applicant. */
@RunWith(RobolectricTestRunner.class)
public class ResumeApplicationTest {

    /**
     * The order matters: index i holds the box for the PAN's i-th digit, and typePan relies on it.
     */
    static final int[] PAN_BOXES = {R.id.et_PAN_digit1, R.id.et_PAN_digit2, R.id.et_PAN_digit3,
            R.id.et_PAN_digit4, R.id.et_PAN_digit5, R.id.et_PAN_digit6};

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;
    private ApplicationActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // Clearing the current draft means the draft checked after resuming can only have come
        // from the resume itself.
        ApplicationDraft.Companion.setCurrent(null);
    }

    @After
    public void tearDown() throws Exception {
        // The controller is still null if building the activity failed, so the activity is only
        // torn down when it exists.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Types the digits into the six PAN boxes, each box focused as the user would tap it. */
    static void typePan(android.app.Activity activity, String pan) {
        // Only the first six characters of the PAN are typed, one per box; a string shorter than
        // six throws StringIndexOutOfBoundsException from substring.
        for (int i = 0; i < 6; i++) {
            EditText box = activity.findViewById(PAN_BOXES[i]);
            // Each box is focused before its digit is set, so focus and text events arrive in the
            // same order as when a user fills the boxes in turn.
            box.requestFocus();
            box.setText(pan.substring(i, i + 1));
        }
        Screens.settle(50);
    }

    /** On the mobile number screen: enters the +353 number, continues, enters the PAN and continues. */
    static void enterMobileAndPan(android.app.Activity activity, String mobile, String pan) {
        PtsbFieldDropDownEditView phone = activity.findViewById(R.id.et_phone);
        // The number is typed with a leading 0, and the assertion below checks that the field
        // reads it back without it.
        phone.getEditTextView().setText("0" + mobile);
        // The Done editor action is sent as the keyboard would send it; the continue button must
        // be enabled afterwards.
        phone.getEditTextView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(mobile, phone.getEditText());
        assertTrue(activity.findViewById(R.id.btn_continue).isEnabled());
        activity.findViewById(R.id.btn_continue).performClick();
        Screens.settle(100);
        typePan(activity, pan);
        // There is no wait after this click; callers wait for the next screen themselves.
        activity.findViewById(R.id.btn_continue).performClick();
    }

    /** Logs in to the application with +353 861234567 and PAN 402917; ends on the SMS code screen. */
    private void logIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationLoginMobileFragment);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        activity = controller.get();
        nav = Navigation.findNavController(activity, R.id.container_body_nav);
        Screens.settle(100);
        enterMobileAndPan(activity, "861234567", "402917");
        // Allows up to ten seconds for the server to answer the code request and for navigation to
        // follow.
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.applicationSMSConfirmationFragment, 10_000);
        TextView description = activity.findViewById(R.id.text_description);
        // The description masks the number, keeping only the last four digits after +353.
        assertTrue(description.getText().toString(), description.getText().toString().contains("+353 *****4567"));
    }

    private void enterCode(String code) {
        ((EditText) activity.findViewById(R.id.edit_text_code)).setText(code);
        activity.findViewById(R.id.button_continue).performClick();
    }

    @Test
    public void resumeByMobileAndCodeIntoTheStoredApplication() {
        logIn();
        // The server keys its texts by country code plus the number without the leading 0, that is
        // "353" + mobile.
        enterCode(server.resumeRoutes().lastCode("353861234567"));

        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.applicationNextStepsAddressFragment, 10_000);
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // The reference, the first name and the launching section all come from the application
        // the server has stored for this applicant.
        assertEquals("APP1001", draft.getApplicationReference());
        assertEquals("Aoife", draft.getFirstName());
        assertEquals("ADDRESS", draft.getLaunchingSection());
    }

    @Test
    public void aWrongCodeIsShownThenTheLimitEndsTheResume() {
        logIn();
        String code = server.resumeRoutes().lastCode("353861234567");
        // Picks a code that is sure to differ from the real one: 000000, or 111111 if the real
        // code happens to be 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";

        enterCode(wrong);
        TextView error = activity.findViewById(R.id.error_text);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE, 10_000);
        assertEquals("The code you entered is incorrect.", error.getText().toString());
        assertEquals(R.id.applicationSMSConfirmationFragment, nav.getCurrentDestination().getId());

        // Three wrong entries in all: the first shows the error and stays on the screen, the
        // second waits only for the error, and the third sends the flow to cannot-progress.
        enterCode(wrong);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE, 10_000);
        enterCode(wrong);
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.applicationCanNotProgressFragment, 10_000);
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView()).toString(),
                Screens.visibleTexts(activity.getWindow().getDecorView()).toString().contains("incorrect code too many times"));
    }
    @Test
    public void anExpiredCodeIsRefusedAndANewOneResumes() {
        logIn();
        String expired = server.resumeRoutes().lastCode("353861234567");
        // The code was texted before this call, so it still matches but the server now treats it
        // as stale.
        server.resumeRoutes().expireCodes();
        enterCode(expired);
        // An expired code is reported in a platform AlertDialog, found through ShadowAlertDialog,
        // not in the inline error text.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.account_application_sms_error_header_code_expired),
                shadowOf(dialog).getTitle().toString());

        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button asks for a new code; the text count reaching 2 shows the server has
        // sent a second text, whose code lastCode then returns.
        Screens.waitFor(() -> server.resumeRoutes().textsSent("353861234567") == 2, 10_000);
        enterCode(server.resumeRoutes().lastCode("353861234567"));
        Screens.waitFor(() -> nav.getCurrentDestination().getId() == R.id.applicationNextStepsAddressFragment, 10_000);
    }
}
