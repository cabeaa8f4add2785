/*
 * Opens ApplicationActivity with the intent that WelcomeMenu builds for the current-account
 * shortcut and follows the application's first screens against a BankServer. Navigation is checked
 * through the NavController of container_body_nav. The CMS pages are checked through the
 * Robolectric WebView shadow, whose client the helpers call by hand to act out a page commit or a
 * tapped link, and alerts are checked through ShadowDialog. Logging in with TestLogin and storing
 * a card number before opening makes the activity start on the account list as an existing
 * customer; without them it starts on the welcome choice.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.welcomemenu.WelcomeMenu;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account application's entry screens from the home screen's Open a current account
 * shortcut, against the server replacement: a new customer through the pre-launch check, the
 * account list (CMS), explore accounts and what you need to the next steps; an existing customer
 * by the AML check and the eligibility check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOpeningEntryTest {

    /**
     * This link leads into the in-app flow; another account's link leaves the app, as the last
     * test shows.
     */
    private static final String CURRENT_ACCOUNT = "https://www.bank.example/everyday-banking/current-accounts/current-account/";

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        APIService.getInstance().clearSession();
        // An existing-customer check moves the provider to the O24 user, as one test asserts, so
        // it is set back to the system user for the next test.
        BaseDPRepository.switchAuthProvider(BaseDPRepository.AuthProvider.DP_AUTH_USER_SYSTEM);
        BaseDPRepository.clearTokens();
        server.shutdown();
    }

    /** The home screen's shortcut, as WelcomeMenu resolves it, started as Android would. */
    private ApplicationActivity openFromHomeShortcut() {
        // The label comes from resources, so the shortcut is found by the same text the home
        // screen shows.
        String label = PtsbApplication.getInstance().getString(R.string.welcome_menu_application_account_current);
        Intent intent = WelcomeMenu.resolve(label).getIntent();
        // setup() takes the activity through create, start and resume with the shortcut's intent.
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.settle(100);
        return controller.get();
    }

    private static NavController nav(ApplicationActivity activity) {
        return Navigation.findNavController(activity, R.id.container_body_nav);
    }

    private static void waitForDestination(ApplicationActivity activity, int id) {
        // The current destination is read again on each poll, for up to 5000 ms; the settle
        // afterwards lets the new fragment's views come up.
        Screens.waitFor(() -> nav(activity).getCurrentDestination().getId() == id, 5000);
        Screens.settle(50);
    }

    /** Waits for the CMS page in the WebView and lets it show, as the page's first paint would. */
    private static WebView waitForPage(ApplicationActivity activity, int webViewId) {
        Screens.waitFor(() -> {
            WebView view = activity.findViewById(webViewId);
            // The WebView can exist before its content arrives, so the page counts as loaded only
            // once loadDataWithBaseURL has been called on it.
            return view != null && shadowOf(view).getLastLoadDataWithBaseURL() != null;
        }, 5000);
        WebView view = activity.findViewById(webViewId);
        // Robolectric never paints a page, so onPageCommitVisible is called directly, as the first
        // paint would call it.
        shadowOf(view).getWebViewClient().onPageCommitVisible(view, "https://www.bank.example/globalassets");
        return view;
    }

    private static void tapLink(WebView view, String url) {
        // Calls the client's shouldOverrideUrlLoading as a tap on the link would, so the app's own
        // URL handling decides what happens next; the return value is ignored.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        Screens.settle(50);
    }

    private static AlertDialog waitForAlert() {
        // Polls until the latest dialog is an AlertDialog and is showing, for up to 5000 ms.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(ApplicationActivity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void storeCardNumber(String number) {
        // Writes the number under userNumber in the my-preferences store; the existing-customer
        // tests do this together with TestLogin.logIn before opening.
        new EncryptedPreferences(PtsbApplication.getInstance(), "my-preferences", "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true)
                .putString("userNumber", number);
    }

    @Test
    public void newCustomerGoesFromTheHomeShortcutThroughTheAccountListToNextSteps() {
        ApplicationActivity activity = openFromHomeShortcut();
        // With no login, the first screen is the choice between new and existing customer.
        assertEquals(R.id.applicationWelcomeCustomerFragment, nav(activity).getCurrentDestination().getId());
        activity.findViewById(R.id.new_customer_option).performClick();
        waitForDestination(activity, R.id.applicationCreateResumeFragment);

        // the pre-launch check lets a supported app and OS begin
        Screens.waitFor(() -> activity.findViewById(R.id.btn_create_account).isEnabled(), 5000);
        activity.findViewById(R.id.btn_create_account).performClick();
        waitForDestination(activity, R.id.applicationAccountListFragment);

        assertEquals(activity.getString(R.string.account_application_account_list_label), activity.getToolbar().getTitle().toString());
        WebView accountList = waitForPage(activity, R.id.account_list_web_view);
        String page = shadowOf(accountList).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<div class=\"app-box\"><h2><strong>Current accounts</strong></h2></div>"));
        assertTrue(page, page.contains(CURRENT_ACCOUNT));
        // A new customer's draft has its fields unlocked, whereas after a login they are locked.
        assertFalse(ApplicationDraft.Companion.getCurrent().isFieldsLocked());

        // a new customer is told who may apply, then explores the account
        tapLink(accountList, CURRENT_ACCOUNT);
        AlertDialog eligibility = waitForAlert();
        assertEquals(activity.getString(R.string.account_application_eligibility_alert_message),
                ((android.widget.TextView) eligibility.findViewById(android.R.id.message)).getText().toString());
        // Accepting the eligibility alert is what moves the flow on to explore accounts.
        eligibility.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDestination(activity, R.id.applicationExploreAccountsFragment);

        WebView explore = waitForPage(activity, R.id.explore_account_web_view);
        assertTrue(shadowOf(explore).getLastLoadDataWithBaseURL().data.contains("Explore our current account"));
        Screens.settle(50);
        activity.findViewById(R.id.btn_apply_now).performClick();
        waitForDestination(activity, R.id.applicationWhatsNewFragment);

        activity.findViewById(R.id.start_button).performClick();
        waitForDestination(activity, R.id.applicationNextStepsFragment);
        assertTrue(texts(activity).contains(activity.getString(R.string.account_application_next_steps_header_f2)));
        assertEquals(activity.getString(R.string.account_application_next_steps_label), activity.getToolbar().getTitle().toString());
        assertEquals(activity.getString(R.string.account_application_button_continue),
                ((android.widget.Button) activity.findViewById(R.id.btn_continue)).getText().toString());
    }

    @Test
    public void existingCustomerWhoIsAmlCompliantIsCheckedForEligibilityAndGoesToNextSteps() {
        // Logs in as the first test customer, whose record the server answers as AML compliant.
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
        storeCardNumber("1234567890");
        ApplicationActivity activity = openFromHomeShortcut();
        // With a login and a stored number, the welcome choice is skipped.
        assertEquals(R.id.applicationAccountListFragment, nav(activity).getCurrentDestination().getId());

        WebView accountList = waitForPage(activity, R.id.account_list_web_view);
        assertTrue(ApplicationDraft.Companion.getCurrent().isFieldsLocked());
        tapLink(accountList, CURRENT_ACCOUNT);

        // the customer on record (an Open24 user's token) is AML compliant and has no application
        AlertDialog eligibility = waitForAlert();
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // The draft is already reviewed and filled from the customer record, as the last name
        // shows, before the alert is accepted.
        assertTrue(draft.isReviewed());
        assertEquals("Murphy", draft.getLastName());
        // The check has switched the auth provider to the O24 user.
        assertEquals(BaseDPRepository.AuthProvider.DP_AUTH_USER_O24, BaseDPRepository.getAuthProvider());
        eligibility.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDestination(activity, R.id.applicationExploreAccountsFragment);

        waitForPage(activity, R.id.explore_account_web_view);
        Screens.settle(50);
        activity.findViewById(R.id.btn_apply_now).performClick();
        // An existing customer goes from apply now straight to next steps, skipping the whats-new
        // screen, and sees the existing-customer subheader.
        waitForDestination(activity, R.id.applicationNextStepsFragment);
        assertTrue(texts(activity).contains(activity.getString(R.string.account_application_ec_next_steps_subheader_f2)));
    }

    @Test
    public void existingCustomerWhoIsNotAmlCompliantCannotProgress() {
        // The second test customer is the one the server answers as not AML compliant.
        TestLogin.logIn("2345678901", "letmein2", "4000987698769876");
        storeCardNumber("2345678901");
        ApplicationActivity activity = openFromHomeShortcut();

        tapLink(waitForPage(activity, R.id.account_list_web_view), CURRENT_ACCOUNT);
        // No alert appears; the link leads straight to the cannot-progress screen, and the draft
        // stays unreviewed.
        waitForDestination(activity, R.id.applicationEcCannotProgressAmlFragment);
        assertFalse(ApplicationDraft.Companion.getCurrent().isReviewed());
        assertTrue(texts(activity).contains(activity.getString(R.string.account_application_ec_cannot_progress_non_aml_message)));

        activity.findViewById(R.id.btn_go_home).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded, which here names
        // MainActivity by class.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertEquals("ie.calronia.ptsbandroid.ui.activities.MainActivity", home.getComponent().getClassName());
    }

    @Test
    public void otherAccountLinksOpenOutsideTheAppAfterConfirming() {
        ApplicationActivity activity = openFromHomeShortcut();
        activity.findViewById(R.id.new_customer_option).performClick();
        waitForDestination(activity, R.id.applicationCreateResumeFragment);
        Screens.waitFor(() -> activity.findViewById(R.id.btn_create_account).isEnabled(), 5000);
        activity.findViewById(R.id.btn_create_account).performClick();
        waitForDestination(activity, R.id.applicationAccountListFragment);

        String student = "https://www.bank.example/everyday-banking/current-accounts/student-account/";
        tapLink(waitForPage(activity, R.id.account_list_web_view), student);
        // For this link the positive button confirms leaving the app.
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        // The started intent is ACTION_VIEW on the exact URL tapped, and the account list stays
        // visible in the app.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(student, view.getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_list_web_view).getVisibility());
    }
}
