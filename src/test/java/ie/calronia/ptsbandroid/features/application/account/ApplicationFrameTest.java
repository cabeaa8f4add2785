package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;
import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel;
import ie.calronia.ptsbandroid.documents.lookup.DocumentLookupRepository;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ApplicationActivity's frame: the help sheet from the toolbar, the inactivity alert, the dialog
 * results it routes, and the session it drops only when the application is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFrameTest {

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationAccountListFragment);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        // the account list starts a draft and fetches its page
        Screens.waitFor(() -> server.callCount("cms/169") == 1, 5000);
        Screens.settle(100);
        // a lookup made in the application gets the session's system token
        AccountApplicationLookupsViewModel lookups = new AccountApplicationLookupsViewModel(
                new DocumentLookupRepository(controller.get()));
        lookups.requestVerifyIdentity();
        Screens.waitFor(() -> BaseDPRepository.getAccessToken() != null, 5000);
    }

    @After
    public void tearDown() throws Exception {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        APIService.setApiAvailable(true);
        BaseDPRepository.clearTokens();
        server.shutdown();
    }

    @Test
    public void helpActionOpensTheHelpSheetWithTheFaqPage() {
        ApplicationActivity activity = controller.get();
        assertEquals(activity.getString(R.string.account_application_account_list_label), activity.getToolbar().getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_app_cancel);
        Screens.waitFor(() -> server.callCount("cms/16197") == 1, 5000);
        Screens.settle(200);

        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HELP_DIALOG_FRAGMENT_TAG");
        assertNotNull(help);
        WebView page = help.getDialog().findViewById(R.id.application_help_web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("What do I need to apply?"));
    }

    @Test
    public void inactivityAlertLogsOutOnRequest() {
        ApplicationActivity activity = controller.get();
        APIService.setApiAvailable(false);
        activity.onUserInactive(null);
        Screens.settle(50);

        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("inactivity_alert");
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(50);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("ie.calronia.ptsbandroid.ui.activities.MainActivity", home.getComponent().getClassName());
        assertEquals(1, server.callCount("dp/oauth/revoke"));
    }

    @Test
    public void dialogResultsGoHomeOrCloseTheApplication() {
        ApplicationActivity activity = controller.get();
        EventBusHolder.getBus().post(new IntResultEvent(30000));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("ie.calronia.ptsbandroid.ui.activities.MainActivity", home.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        EventBusHolder.getBus().post(new IntResultEvent(999));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sessionAndDraftSurviveRecreationAndAreDroppedWhenTheApplicationCloses() {
        assertNotNull(BaseDPRepository.getAccessToken());
        controller.recreate();
        Screens.settle(100);
        assertNotNull(BaseDPRepository.getAccessToken());
        assertNotNull(ApplicationDraft.Companion.getCurrent());
        assertEquals(0, server.callCount("dp/oauth/revoke"));

        controller.get().finish();
        controller.pause().stop().destroy();
        assertNull(BaseDPRepository.getAccessToken());
        assertNull(ApplicationDraft.Companion.getCurrent());
        assertEquals(1, server.callCount("dp/oauth/revoke"));
    }
}
