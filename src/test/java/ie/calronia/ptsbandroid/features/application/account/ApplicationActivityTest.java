/*
 * Checks that ApplicationActivity opens on the navigation destination passed in the
 * "ApplicationActivityStartDestination" extra. The test launches the activity on the
 * welcome-customer fragment, then reads the NavController's current destination and the texts
 * visible in the window. It expects both the fragment's welcome text and the activity title.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The welcome menu starts the account application on the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {

    @Test
    public void startsOnTheStartDestinationFromTheExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", R.id.applicationWelcomeCustomerFragment);
        // setup() takes the activity through its full start-up lifecycle, so the NavHost already
        // exists when it is queried below.
        ActivityController<ApplicationActivity> controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        try {
            ApplicationActivity activity = controller.get();
            // Called before the destination and the screen texts are read.
            Screens.settle(100);

            NavController nav = Navigation.findNavController(activity, R.id.container_body_nav);
            assertEquals(R.id.applicationWelcomeCustomerFragment, nav.getCurrentDestination().getId());
            List<String> texts = Screens.visibleTexts(activity.getWindow().getDecorView());
            // The visible-text list is the failure message, so a failed check shows what was
            // actually on screen.
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.account_application_welcome_new_customer)));
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.title_activity_account_application)));
        } finally {
            // Runs in finally so the activity is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
