/*
 * Drives the consent screens and the account features screen against a local bank server, reading
 * results from the current application draft and the nav controller. Each test opens the activity
 * at a chosen destination through open, which also stores the controller that tearDown closes. The
 * consent tests check when continue is enabled, what the draft records, and where continue leads.
 * The features tests check the CMS page load, the turned-off Up button, and which activity each
 * kind of applicant is sent to.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.view.PtsbToggleView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.ui.activities.LoginActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Marketing and third-party consent on the way to the terms; the account features page and where it leaves to. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAndFeaturesTest {

    /**
     * Local bank server started per test; APIService is pointed at its URL, so the app's calls
     * land on it.
     */
    private BankServer server;
    /**
     * Set by open; tearDown uses it, so every test must call open before it ends.
     */
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server must be running and its URL set before any activity is built, because screens
        // can call the API as soon as they are created.
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // Each test starts from a new current draft, because the tests read the draft (consents)
        // or change it (locked fields) and must not see an earlier test's values.
        ApplicationDraft.Companion.createNew();
    }

    @After
    public void tearDown() throws Exception {
        // A test may already have destroyed the activity itself, so teardown runs the lifecycle
        // only when the activity is not yet destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Tokens are cleared before the server goes down so the next test does not start with this
        // one's tokens.
        BaseDPRepository.clearTokens();
        server.shutdown();
    }

    /**
     * Builds and sets up the activity at the given nav destination, stores its controller for
     * teardown, and waits briefly so the first screen is in place before the test touches its
     * views.
     */
    private ApplicationActivity open(int destination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", destination);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.settle(100);
        return controller.get();
    }

    /**
     * Looks up the nav controller of the activity's body nav host, whose current destination shows
     * which screen is showing.
     */
    private static NavController nav(ApplicationActivity activity) {
        return Navigation.findNavController(activity, R.id.container_body_nav);
    }

    @Test
    public void marketingConsentNeedsAChannelThenThirdPartyConsentLeadsToTheTerms() {
        ApplicationActivity activity = open(R.id.applicationProductsAndServicesFragment);
        View continueButton = activity.findViewById(R.id.btn_prod_n_serv_continue);
        // No answer given yet, so continue starts disabled.
        assertFalse(continueButton.isEnabled());

        ((PtsbFieldYesNoView) activity.findViewById(R.id.v_how_to_receive)).setAnswer(true);
        // A yes answer reveals the channel toggles, but continue stays disabled until at least one
        // channel is switched on.
        Screens.settle(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_toggle_container).getVisibility());
        assertFalse(continueButton.isEnabled());
        ((PtsbToggleView) activity.findViewById(R.id.toggle_mail)).setToggleState(true);
        // Switching on only the mail toggle is enough to enable continue; the draft then records
        // mail true and post false.
        assertTrue(continueButton.isEnabled());
        continueButton.performClick();
        Screens.settle(100);

        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        assertEquals(Boolean.TRUE, draft.getMarketingConsent());
        assertTrue(draft.getContactByMail());
        assertFalse(draft.getContactByPost());
        assertEquals(R.id.applicationProductsAndServicesThirdPartyFragment, nav(activity).getCurrentDestination().getId());

        // The third-party screen reuses the same view ids, so the button is looked up again on the
        // new fragment; it is disabled until that screen's question is answered.
        View thirdPartyContinue = activity.findViewById(R.id.btn_prod_n_serv_continue);
        assertFalse(thirdPartyContinue.isEnabled());
        ((PtsbFieldYesNoView) activity.findViewById(R.id.v_how_to_receive)).setAnswer(false);
        // Answering no still enables continue here, and the draft stores FALSE as an explicit
        // refusal rather than null.
        thirdPartyContinue.performClick();
        Screens.settle(100);
        assertEquals(Boolean.FALSE, draft.getThirdPartyConsent());
        assertEquals(R.id.applicationTermsAndConditionsFragment, nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void noMarketingGoesStraightToTheTerms() {
        // A no to marketing hides the toggles (GONE, not just invisible) and skips the third-party
        // screen entirely.
        ApplicationActivity activity = open(R.id.applicationProductsAndServicesFragment);
        ((PtsbFieldYesNoView) activity.findViewById(R.id.v_how_to_receive)).setAnswer(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_toggle_container).getVisibility());
        activity.findViewById(R.id.btn_prod_n_serv_continue).performClick();
        Screens.settle(100);
        assertEquals(R.id.applicationTermsAndConditionsFragment, nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void accountFeaturesShowTheCmsPageAndLeaveForLoginOrHome() {
        ApplicationActivity activity = open(R.id.applicationAccountFeaturesFragment);
        // The screen fetches its page from the server's CMS route; the wait expects exactly one
        // call, so a repeated fetch would time out.
        Screens.waitFor(() -> server.callCount("cms/15852") == 1, 5000);
        // The content is loaded into the WebView as data with a base URL, so the test polls the
        // shadow until that load is recorded.
        Screens.waitFor(() -> shadowOf((WebView) activity.findViewById(R.id.account_features_web_view)).getLastLoadDataWithBaseURL() != null, 5000);
        WebView page = activity.findViewById(R.id.account_features_web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Current Account features"));
        // the page turns the toolbar's Up off: it only leaves the application
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP);

        // a new customer continues to log in, and the application closes
        shadowOf(page).getWebViewClient().onPageCommitVisible(page, "https://www.bank.example/globalassets");
        activity.findViewById(R.id.btn_continue).performClick();
        // The next started activity is the login screen, and isFinishing confirms the application
        // activity closes in the same click.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExistingCustomersAccountFeaturesEndAtHome() {
        // Locking the draft's fields before opening is what this test uses to stand for an
        // existing customer; the screen reads it when created.
        ApplicationDraft.Companion.getCurrent().setFieldsLocked(true);
        ApplicationActivity activity = open(R.id.applicationAccountFeaturesFragment);
        // For a locked draft the continue button's label reads Done instead of Continue.
        assertEquals(activity.getString(R.string.done),
                ((android.widget.Button) activity.findViewById(R.id.btn_continue)).getText().toString());
        activity.findViewById(R.id.btn_continue).performClick();
        // Done goes to the main screen instead of login.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
