/*
 * Checks that an applicant who picks the unknown Open24 number option on the welcome screen
 * reaches the can't-login screen. It then checks that the call button there starts a dial intent
 * and that Back returns to the welcome screen. The activity is built with Robolectric, and the
 * test drives the screens by clicking views and reading the nav controller's current destination.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An applicant who does not know their Open24 number is offered a call to the bank. */
@RunWith(RobolectricTestRunner.class)
public class CantLoginTest {

    @Test
    public void unknownOpen24NumberLeadsToCallUs() {
        // The activity reads this extra to choose the screen its nav graph opens on, so the test
        // starts directly at the welcome screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationWelcomeCustomerFragment);
        ActivityController<ApplicationActivity> controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        try {
            ApplicationActivity activity = controller.get();
            Screens.settle(100);
            activity.findViewById(R.id.unknown_o24_number_option).performClick();
            Screens.settle(100);

            NavController nav = Navigation.findNavController(activity, R.id.container_body_nav);
            assertEquals(R.id.applicationCantLoginFragment, nav.getCurrentDestination().getId());

            activity.findViewById(R.id.bt_call_us).performClick();
            // Robolectric does not launch a dialer; the activity's shadow records the intent it
            // started, and the test reads that intent back here.
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0818500121", dial.getDataString());

            // Back goes through the dispatcher, so it passes through the same back handling and
            // nav stack pop as a user press.
            activity.getOnBackPressedDispatcher().onBackPressed();
            Screens.settle(100);
            assertEquals(R.id.applicationWelcomeCustomerFragment, nav.getCurrentDestination().getId());
        } finally {
            // The finally block tears the activity down even when an assertion throws, so a
            // failing run does not leave a live activity behind.
            controller.pause().stop().destroy();
        }
    }
}
