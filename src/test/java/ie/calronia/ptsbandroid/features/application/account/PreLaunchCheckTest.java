/*
 * Opens the create-or-resume screen of the application activity against a local bank server and
 * checks how the screen answers the pre-launch call. Each of the first three tests first sets a
 * server condition: the API is marked unavailable, the minimum app version is raised above this
 * build, or the prelaunch route is taken down with a 503. openCreateResume then builds the
 * activity and waits until the server has counted exactly one prelaunch call. The last test skips
 * the check's outcome, navigates straight to the cannot-progress screen with a phone number and a
 * web address in its text, and clicks each link.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationCreateResumeFragmentDirections;
import ie.calronia.ptsbandroid.ui.activities.WebViewActivity;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Begin or resume: the pre-launch check refuses when the service is down, the app too old, or the check fails. */
@RunWith(RobolectricTestRunner.class)
public class PreLaunchCheckTest {

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The base URL is set here, before any activity exists; each test then changes server
        // state after this step but before openCreateResume.
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Callers must change server state before calling this, because the check runs as soon as the
     * screen starts. The wait ties itself to this screen's single request, and the settle after it
     * gives the answer time to reach the views.
     */
    private ApplicationActivity openCreateResume() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationCreateResumeFragment);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.waitFor(() -> server.callCount("prelaunch") == 1, 5000);
        Screens.settle(300);
        return controller.get();
    }

    private static NavController nav(ApplicationActivity activity) {
        return Navigation.findNavController(activity, R.id.container_body_nav);
    }

    /**
     * Looks the tag up in the child fragment manager of the fragment held in the nav container, so
     * it finds dialogs that the current screen shows. It returns null when no fragment has that
     * tag.
     */
    private static DialogFragment dialog(ApplicationActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_body_nav)
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void serviceDownLeadsToCannotProgressWithTheServersMessage() {
        server.applicationRoutes().setApiAvailable(false);
        ApplicationActivity activity = openCreateResume();

        // Because the server's unavailable flag is set, the screen moves to cannot-progress; the
        // two texts asserted are the message and the title shown there.
        Screens.waitFor(() -> nav(activity).getCurrentDestination().getId() == R.id.applicationCanNotProgressFragment, 5000);
        Screens.settle(50);
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView())
                .contains("Our service is unavailable at the moment. Please try again later."));
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Service unavailable"));
    }

    @Test
    public void appTooOldIsSentToTheStoreAndTheApplicationCloses() {
        // Raising the minimum version to 99.0 puts it above the app's own version, so the check
        // reports this build as unsupported.
        server.applicationRoutes().setMinimumAppVersion("99.0");
        ApplicationActivity activity = openCreateResume();

        assertFalse(activity.findViewById(R.id.btn_create_account).isEnabled());
        DialogFragment upgrade = dialog(activity, "alert_unsupported_app_version");
        AlertDialog alert = (AlertDialog) upgrade.getDialog();
        assertEquals(activity.getString(R.string.go_to_store_alert_button),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the positive button both starts the store intent and finishes the activity;
        // both effects are asserted below.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(50);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the activity's own package name, not from a fixed id.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCheckStartsNothing() {
        // With a 503 on the prelaunch route, both buttons stay disabled and navigation stays on
        // create-or-resume. The error dialog is found in the activity's own fragment manager,
        // unlike the upgrade dialog, which belongs to the screen.
        server.takeDown("prelaunch", 503, "Service Unavailable");
        ApplicationActivity activity = openCreateResume();

        assertFalse(activity.findViewById(R.id.btn_create_account).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_resume_application).isEnabled());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        assertEquals(R.id.applicationCreateResumeFragment, nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void cannotProgressCallsAPhoneLinkAndOpensAWebLink() {
        ApplicationActivity activity = openCreateResume();
        // The generated directions take the message, the title, a boolean and the exit button's
        // string resource; no server condition is set for this test.
        nav(activity).navigate(ApplicationCreateResumeFragmentDirections.Companion
                .actionApplicationCreateResumeFragmentToApplicationCanNotProgressFragment(
                        "Call us on 0818 500 121 or see https://www.bank.example/help", "Service unavailable",
                        true, R.string.account_application_exit_application_button));
        Screens.settle(100);
        LinkClickMovementMethod links = (LinkClickMovementMethod)
                ((android.widget.TextView) activity.findViewById(R.id.tv_description)).getMovementMethod();

        // onLinkClick is called directly with the link text; a string of digits becomes an
        // ACTION_DIAL intent with a tel: URI.
        links.onLinkClick("0818500121");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0818500121", dial.getDataString());

        // A web address opens the app's own WebViewActivity, with the URL passed in EXTRA_URL.
        links.onLinkClick("https://www.bank.example/help");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.bank.example/help", web.getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
