/*
 * Checks the application's stage hub when it is opened straight at the address stage, against a
 * local bank server. setUp starts the server, points the API client at it and begins a fresh
 * draft, all before the test builds the activity. tearDown destroys the activity, clears the
 * stored tokens and then shuts the server down. The test reads the colours of the two step lines,
 * the identity subheader and the draft's launching section, then presses continue and checks where
 * navigation lands.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hub of the stages: at the address stage both finished steps are marked the same way, and continue leads to the address. */
@RunWith(RobolectricTestRunner.class)
public class NextStepsTest {

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server must be running and APIService pointed at it before the activity is built, so
        // every call the screens make reaches this server.
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // A fresh draft means the launching section asserted later can only have been set by this
        // screen, not left over from an earlier test.
        ApplicationDraft.Companion.createNew();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is torn down before the server stops, so its lifecycle ends while the
        // server still answers.
        controller.pause().stop().destroy();
        BaseDPRepository.clearTokens();
        server.shutdown();
    }

    @Test
    public void addressStageMarksBasicDetailsAndIdentityDoneAlike() {
        // The extra picks the start destination of the activity's nav graph, so the hub opens
        // directly without the screens before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationNextStepsAddressFragment);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.settle(200);
        ApplicationActivity activity = controller.get();

        // Each finished-step line must have a plain ColorDrawable background of exactly the accent
        // colour; the casts throw on any other drawable type.
        int done = ContextCompat.getColor(activity, R.color.accent);
        assertEquals(done, ((ColorDrawable) activity.findViewById(R.id.line_basic_details).getBackground()).getColor());
        assertEquals(done, ((ColorDrawable) activity.findViewById(R.id.line_identity).getBackground()).getColor());
        assertEquals("Complete", ((TextView) activity.findViewById(R.id.tv_identity_subheader)).getText().toString());
        // The launching section is read from the current draft and has been set simply by opening
        // the address stage.
        assertEquals("ADDRESS", ApplicationDraft.Companion.getCurrent().getLaunchingSection());

        activity.findViewById(R.id.btn_continue).performClick();
        Screens.settle(100);
        assertEquals(R.id.applicationAddressDetailsFragment,
                Navigation.findNavController(activity, R.id.container_body_nav).getCurrentDestination().getId());
    }
}
