/*
 * Checks one navigation path under Robolectric without a server: the launch screen opens its side
 * drawer from the home item, the drawer's tools entry starts the tools screen, and that screen's
 * first menu row starts the branch locator with the caller's class name. Each hop is checked
 * through the intent the previous screen started, and that intent is then built into the next
 * activity by hand. Both controllers go into controllers so tearDown can destroy them.
 */
package ie.calronia.ptsbandroid.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.ToolsAndCalculatorsActivity;

/** The home screen's drawer opens Tools and calculators, whose menu opens the branch locator. */
@RunWith(RobolectricTestRunner.class)
public class ToolsAndCalculatorsTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theDrawerOpensToolsAndToolsOpensTheBranchLocator() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is the one the package manager gives for the app, so MainActivity
        // starts as a user's launch would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        controllers.add(home);
        // One second of looper time lets the start-up work posted to the main thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        DrawerLayout drawer = home.get().findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The home item is fed to the options handler, which must report it as handled.
        assertTrue(home.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // nothing draws here: step the drawer's slide on as each drawn frame would
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.get().findViewById(R.id.drawer_tools).performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tools = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ToolsAndCalculatorsActivity.class.getName(), tools.getComponent().getClassName());

        ActivityController<ToolsAndCalculatorsActivity> toolsController =
                Robolectric.buildActivity(ToolsAndCalculatorsActivity.class, tools).setup();
        controllers.add(toolsController);
        ToolsAndCalculatorsActivity activity = toolsController.get();
        assertEquals(activity.getString(R.string.drawer_tools), activity.getSupportActionBar().getTitle());
        RecyclerView menu = activity.findViewById(R.id.simple_menu_list);
        // A RecyclerView makes no rows until it is measured and laid out; a 1080 by 1920 pass
        // makes it bind them, so its children can be counted.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        assertEquals(2, menu.getChildCount());
        TextView first = menu.getChildAt(0).findViewById(R.id.menu_item_title);
        assertEquals("Branch locator", first.getText().toString());
        menu.getChildAt(0).performClick();
        Intent branch = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchLocatorMapActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals(ToolsAndCalculatorsActivity.class.getName(),
                branch.getStringExtra("BranchLocatorMapActivity.EXTRA_CALLING_ACTIVITY_NAME"));
    }
}
