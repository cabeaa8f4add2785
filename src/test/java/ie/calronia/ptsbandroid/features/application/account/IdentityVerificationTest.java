/*
 * Drives the identity steps of the application flow, including proof of address, the identity
 * document, consent, the selfies and device registration, against a local bank server. Each test
 * registers a new applicant and opens ApplicationActivity at a chosen destination with startAt,
 * which keeps the controller that await and tearDown use. Photos are drawn in memory as JPEGs and
 * written with putImageInPlace to the file ApplicationCaptureActivity reads, before the click that
 * starts capture. capture then runs that activity from the intent the app started and hands its
 * result back. Outcomes are read from the nav destination, the visible texts, dialogs, the draft
 * and the server's records.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.ca.mas.foundation.MASDevice;
import com.marino.ptsb.documentcapture.ApplicationCaptureActivity;
import com.nearform.ptsb.R;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.DocumentPickerMenuFragment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Proof of address, the identity document, the selfies and device registration, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class IdentityVerificationTest {

    /**
     * Local bank server kept for the whole test, so a second applicant in the same test meets
     * documents and records from the first.
     */
    private BankServer server;
    /**
     * Controller of the latest activity started by startAt; null until then, so teardown checks
     * it.
     */
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // Tokens are cleared before registering so the new applicant does not start from an
        // earlier session's tokens.
        BaseDPRepository.clearTokens();
        NewApplicant.register(server, "871230001");
        // Camera access is granted up front so take-photo opens capture directly; the permission
        // tests deny it again themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A fixed Android ID gives the device a known identity in secure settings for the
        // registration at the end of the selfie flow.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-77");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Only the latest controller is destroyed here; a test that starts a second activity
            // destroys the first one itself before doing so.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void aPhotographedProofOfAddressIsUploadedAndAccepted() throws Exception {
        ApplicationActivity activity = startAt(R.id.applicationDocumentsAcceptedFragment);
        // The list of accepted documents arrives from the server, so the test waits for it before
        // clicking.
        await(() -> texts(activity).contains("Utility bill"), 5000);
        // the first group, the statements, gets its own caption, not the utility bills' one
        ((ViewGroup) activity.findViewById(R.id.ll_documents_container)).getChildAt(0).performClick();
        // The caption changes to the bank-statement subheader once the first group is opened.
        await(() -> texts(activity).contains(activity.getString(R.string.account_application_address_document_bank_subheader)), 2000);

        // The image goes in place before the photo button is pressed, because the capture activity
        // reads this file when it is created.
        putImageInPlace("ADDRESS_DOCUMENT", false, jpeg(1200, 900, Color.WHITE));
        activity.findViewById(R.id.bt_add_document).performClick();
        Screens.settle(100);
        // The picker is a dialog fragment inside the nav host, found by its tag in the host's
        // child fragment manager.
        DocumentPickerMenuFragment picker = (DocumentPickerMenuFragment) navHostChild(activity, "documentPicker");
        picker.getTakePhotoButton().performClick();
        capture(activity);

        // A 1200 by 900 photo is accepted and shows the address-verified screen.
        await(() -> destination(activity) == R.id.applicationAddressVerifiedFragment, 5000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_verified_address_success_title)));
        // The main looper is paused in Robolectric, so the clock is moved on 3.6 s for the
        // verified screen's timed move to the next steps to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        await(() -> destination(activity) == R.id.applicationNextStepsFragment, 2000);
    }

    @Test
    public void aPhotoOfAddressTooSmallToReadGoesToAPersonForReview() throws Exception {
        ApplicationActivity activity = startAt(R.id.applicationDocumentsAcceptedFragment);
        await(() -> texts(activity).contains("Utility bill"), 5000);

        // Same flow as the accepted photo except the size, 400 by 300 instead of 1200 by 900,
        // which sends the document to manual review.
        putImageInPlace("ADDRESS_DOCUMENT", false, jpeg(400, 300, Color.WHITE));
        activity.findViewById(R.id.bt_add_document).performClick();
        Screens.settle(100);
        ((DocumentPickerMenuFragment) navHostChild(activity, "documentPicker")).getTakePhotoButton().performClick();
        capture(activity);

        await(() -> destination(activity) == R.id.applicationDocumentManualReviewFragment, 5000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_document_manual_review_title)));
    }

    @Test
    public void aBrowsedPhotoOfABillIsUploadedAsAPhotoAndAccepted() throws Exception {
        ApplicationActivity activity = startAt(R.id.applicationDocumentsAcceptedFragment);
        await(() -> texts(activity).contains("Utility bill"), 5000);
        // The bill is written to the app's cache dir, and its file URI stands in as the document
        // the user picked.
        File bill = new File(activity.getCacheDir(), "bill.jpg");
        Files.write(bill.toPath(), jpeg(1200, 1600, Color.WHITE));

        activity.findViewById(R.id.bt_add_document).performClick();
        Screens.settle(100);
        ((DocumentPickerMenuFragment) navHostChild(activity, "documentPicker")).getBrowseDocumentButton().performClick();
        Screens.settle(50);
        // Browsing starts a content picker for a result rather than the capture activity, so no
        // image is put in place for this path.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker's result is handed back by hand with RESULT_OK and the file URI as its data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(bill)));

        await(() -> destination(activity) == R.id.applicationAddressVerifiedFragment, 5000);
    }

    @Test
    public void aPassportIsPhotographedUploadedAndAccepted() throws Exception {
        ApplicationActivity activity = verifyPassport(jpeg(1200, 800, Color.LIGHT_GRAY));

        await(() -> destination(activity) == R.id.applicationDocumentSuccessFragment, 5000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_document_success_text)));
        // The accepted passport also fills the draft's nationality.
        assertEquals("IRL", ApplicationDraft.Companion.getCurrent().getNationalOf());
    }

    @Test
    public void aDocumentAnotherApplicationAlreadyShowedEndsTheApplicationAsPotentialFraud() throws Exception {
        // The very same bytes are used for both applicants, so the second upload is an identical
        // document.
        byte[] passport = jpeg(1200, 800, Color.LIGHT_GRAY);
        ApplicationActivity first = verifyPassport(passport);
        await(() -> destination(first) == R.id.applicationDocumentSuccessFragment, 5000);
        // The first activity is destroyed here because the next startAt replaces the controller
        // that tearDown would destroy.
        controller.pause().stop().destroy();

        // A second applicant with a different mobile is registered on the same server, which still
        // holds the first upload.
        NewApplicant.register(server, "871230002");
        ApplicationActivity second = verifyPassport(passport);

        await(() -> destination(second) == R.id.applicationFraudPotentialFragment, 5000);
        assertTrue(texts(second).contains(second.getString(R.string.application_fraud_potential_text)));
    }

    @Test
    public void anUnreadablePhotoOfTheDocumentIsRefusedWithARetry() throws Exception {
        // At 300 by 200 the passport photo cannot be read, so an error dialog offers a retry
        // instead of a change of screen.
        ApplicationActivity activity = verifyPassport(jpeg(300, 200, Color.LIGHT_GRAY));

        await(() -> latestDialogMessage().equals(activity.getString(R.string.account_application_id_verify_error_message)), 5000);
        // The flow stays on the processing screen behind the dialog.
        assertEquals(R.id.applicationDocumentProcessingFragment, destination(activity));
    }

    @Test
    public void aDeniedCameraLeadsToTheCameraDeniedScreen() {
        // Denying the camera makes take-photo ask for the permission instead of opening capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ApplicationActivity activity = startAt(R.id.applicationDocumentsAcceptedFragment);
        await(() -> texts(activity).contains("Utility bill"), 5000);

        activity.findViewById(R.id.bt_add_document).performClick();
        Screens.settle(100);
        ((DocumentPickerMenuFragment) navHostChild(activity, "documentPicker")).getTakePhotoButton().performClick();
        Screens.settle(50);
        // Robolectric records permission requests but never answers them, so the test reads the
        // request and passes its result to the activity itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        await(() -> destination(activity) == R.id.applicationCameraDeniedFragment, 2000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_camera_denied_open_settings)));
    }

    /** Slip mended: a camera granted from the selfie screen's request never opened the camera. */
    @Test
    public void aCameraGrantedAtTheSelfieScreenOpensTheCamera() {
        // The camera starts denied so continue asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ApplicationActivity activity = startAt(R.id.applicationSelfieInstructionsFragment);
        activity.findViewById(R.id.continue_button).performClick();
        Screens.settle(50);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded before the result is delivered so any later permission check the
        // app makes also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Screens.settle(50);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // After the grant, the capture activity is started for a result.
        assertEquals(new ComponentName(activity, ApplicationCaptureActivity.class), started.intent.getComponent());
    }

    @Test
    public void afterConsentTwoSelfiesEarnTheTokenThatRegistersTheDevice() throws Exception {
        ApplicationActivity activity = verifyPassport(jpeg(1200, 800, Color.LIGHT_GRAY));
        await(() -> destination(activity) == R.id.applicationDocumentSuccessFragment, 5000);
        // The success screen moves on by itself after a delay; 2.6 s of looper time is enough to
        // reach the consent screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        await(() -> destination(activity) == R.id.applicationBiometricConsentFragment, 2000);
        ((PtsbFieldYesNoView) activity.findViewById(R.id.tv_consent_biometrics_answer)).setAnswer(true);
        // Consent yes leads to the selfie instructions.
        activity.findViewById(R.id.bt_confirm_consent).performClick();
        await(() -> destination(activity) == R.id.applicationSelfieInstructionsFragment, 2000);

        // Both selfies use the same capture type and side, so they share one file; the second
        // image overwrites the first only after the first capture has run.
        putImageInPlace("SELFIE", false, jpeg(900, 1200, Color.PINK));
        activity.findViewById(R.id.continue_button).performClick();
        capture(activity);
        putImageInPlace("SELFIE", false, jpeg(900, 1200, Color.ORANGE));
        // The second capture starts on its own after the first, so the test waits until that start
        // is recorded before running it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        capture(activity);

        await(() -> destination(activity) == R.id.applicationDocumentSuccessFragment, 5000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_document_success_selfie_text)));
        // 3.1 s of looper time lets the selfie success screen move on to the push notification
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        await(() -> destination(activity) == R.id.applicationEnablePushNotificationFragment, 2000);
        activity.findViewById(R.id.btn_continue).performClick();

        // Registration runs in the background, so the wait needs both the registered screen and an
        // enabled continue button.
        await(() -> destination(activity) == R.id.applicationDeviceRegisteredFragment
                && activity.findViewById(R.id.btn_continue).isEnabled(), 5000);
        // The server links a customer to this application's reference once the device is
        // registered.
        String open24 = server.customerOfApplication(ApplicationDraft.Companion.getCurrent().getApplicationReference());
        assertTrue(open24 != null);
        assertTrue(MASDevice.getCurrentDevice().isRegistered());

        // the address hub sends its stage, so a resume opens the application there
        String reference = ApplicationDraft.Companion.getCurrent().getApplicationReference();
        // Continue from the registered screen saves the application's launching section on the
        // server, which is polled as stored JSON.
        activity.findViewById(R.id.btn_continue).performClick();
        await(() -> "ADDRESS".equals(server.application(reference).getAsJsonObject("applicationDetails")
                .getAsJsonObject("applicationData").get("launchingSection").getAsString()), 5000);
        controller.pause().stop().destroy();
        // The current draft is dropped so the resume must rebuild the application from the server
        // rather than from memory.
        ApplicationDraft.Companion.setCurrent(null);
        ApplicationActivity resumed = startAt(R.id.applicationLoginMobileFragment);
        // The resume logs in with the same mobile and the PAN 135246, and the text is looked up
        // under 353 followed by that mobile.
        ResumeApplicationTest.enterMobileAndPan(resumed, "871230001", "135246");
        await(() -> destination(resumed) == R.id.applicationSMSConfirmationFragment, 10000);
        ((EditText) resumed.findViewById(R.id.edit_text_code)).setText(server.resumeRoutes().lastCode("353871230001"));
        resumed.findViewById(R.id.button_continue).performClick();
        // A resume lands on the address step, matching the stored launching section, and the draft
        // gets back the same reference.
        await(() -> destination(resumed) == R.id.applicationNextStepsAddressFragment, 10000);
        assertEquals(reference, ApplicationDraft.Companion.getCurrent().getApplicationReference());
    }

    @Test
    public void withoutBiometricConsentTheApplicationCannotGoOn() throws Exception {
        ApplicationActivity activity = startAt(R.id.applicationBiometricConsentFragment);
        ((PtsbFieldYesNoView) activity.findViewById(R.id.tv_consent_biometrics_answer)).setAnswer(false);
        // Answering no blocks the flow: the no-consent screen shows a phone number to book an
        // appointment instead of the selfies.
        activity.findViewById(R.id.bt_confirm_consent).performClick();

        await(() -> destination(activity) == R.id.applicationNoBiometricConsentFragment, 2000);
        assertTrue(texts(activity).contains(activity.getString(R.string.account_application_no_biometric_consent_description,
                activity.getString(R.string.account_application_book_appointment_phone_number))));
    }

    /** From the choice of document: the passport, the details shown, the camera, and the photo taken. */
    private ApplicationActivity verifyPassport(byte[] photo) throws Exception {
        // The names set here are what the confirm-details screen must show, which the wait for the
        // first name checks.
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        draft.setFirstName("Aoife");
        draft.setLastName("Byrne");
        ApplicationActivity activity = startAt(R.id.applicationVerifyIdentityFragment);
        await(() -> texts(activity).contains("Passport"), 5000);
        // The document choices come from the server as rows; the row whose label is Passport is
        // clicked.
        clickRowWithText(activity.findViewById(R.id.ll_documents_container), "Passport");
        await(() -> destination(activity) == R.id.applicationConfirmPersonalDetailsFragment, 2000);
        await(() -> texts(activity).contains("Aoife"), 2000);

        // The photo is placed before the camera button starts capture, so the capture activity
        // finds it.
        putImageInPlace("PASSPORT", false, photo);
        activity.findViewById(R.id.btn_open_camera).performClick();
        capture(activity);
        return activity;
    }

    /**
     * Wraps Screens.waitFor; on timeout it prints the latest dialog text, the current
     * destination's resource name and the visible texts, then rethrows. It reads the activity from
     * the controller field, so it reports on the latest started activity whatever the condition
     * checks.
     */
    private void await(java.util.function.BooleanSupplier condition, long maxMillis) {
        try {
            Screens.waitFor(condition, maxMillis);
        } catch (AssertionError e) {
            System.out.println("DEBUG dialog=" + latestDialogMessage() + " dest=" + controller.get().getResources().getResourceEntryName(destination(controller.get())) + " " + texts(controller.get()));
            throw e;
        }
    }

    /**
     * Builds and sets up the activity at the given destination and stores its controller; an
     * earlier controller is replaced without being destroyed, so callers destroy it first.
     */
    private ApplicationActivity startAt(int destination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", destination);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.settle(100);
        return controller.get();
    }

    /** Runs the capture screen the app started (the stand-in takes the image put in place) and hands its result back. */
    static void capture(Activity activity) {
        // The short settle lets the click's pending work record the start before it is read.
        Screens.settle(50);
        // Reading the next started activity consumes that recorded start, so each capture call
        // takes exactly one start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApplicationCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only create() is run, and the result is read straight after, so the capture activity
        // must set its result while it is being created.
        ActivityController<ApplicationCaptureActivity> camera = Robolectric.buildActivity(ApplicationCaptureActivity.class, started.intent).create();
        ShadowActivity cameraShadow = shadowOf(camera.get());
        // The result goes back under the request code of the original start, so the fragment that
        // asked receives it.
        shadowOf(activity).receiveResult(started.intent, cameraShadow.getResultCode(), cameraShadow.getResultIntent());
        camera.destroy();
    }

    /**
     * Writes the bytes to the file the capture activity uses for this capture type and side,
     * creating the parent folders first; a second call for the same type and side overwrites the
     * file. Every call in this file passes false for the side.
     */
    static void putImageInPlace(String captureType, boolean back, byte[] image) throws Exception {
        File file = ApplicationCaptureActivity.getImageFile(RuntimeEnvironment.getApplication(), captureType, back);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
    }

    /** A JPEG photo of the given size (the shade makes different photos differ). */
    static byte[] jpeg(int width, int height, Color shade) throws Exception {
        // The image is RGB with no alpha channel, a type the JPEG writer accepts.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(shade);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLACK);
        // The text sits a quarter across and half down, so 1200 by 800 puts it at 300, 400; it
        // gives the photo something besides the flat shade.
        graphics.drawString("document", width / 4, height / 2);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Clicks the row (the clickable view) that shows the text. */
    static void clickRowWithText(View root, String text) {
        View view = find(root, text);
        // The matched label is usually not clickable itself, so the walk climbs parents until it
        // reaches the clickable row.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.settle(50);
    }

    /**
     * Depth-first search from the given view that returns the first TextView whose text equals the
     * given string exactly, or null; contentEquals compares the characters, so styled text still
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            // An empty string instead of null lets the awaits compare the result with equals even
            // when no dialog is showing.
            return "";
        }
        // AlertDialog shows its message in the view with the platform message id; a dialog without
        // one gives an empty string.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static Fragment navHostChild(ApplicationActivity activity, String tag) {
        // Dialogs shown through navigation live in the nav host fragment's child manager, not the
        // activity's own manager, so the lookup goes through the host.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body_nav)
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private static int destination(ApplicationActivity activity) {
        NavController nav = Navigation.findNavController(activity, R.id.container_body_nav);
        // Throws if the graph has no current destination, so it is only called once the activity
        // is set up.
        return nav.getCurrentDestination().getId();
    }

    private static List<String> texts(Activity activity) {
        // Collects the visible texts from the whole window, so text shown by any fragment on
        // screen is included.
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }
}
