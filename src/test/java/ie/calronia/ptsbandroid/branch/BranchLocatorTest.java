/*
 * Drives BranchLocatorMapActivity under Robolectric against a BankServer and checks the map
 * markers, the search list and one button's layout margins. setUp points APIService at the server
 * and clears BranchRepository's branches so the activity has to fetch them. start builds the
 * activity and settles for 1500 ms so that fetch can complete. The helpers find the search view's
 * RecyclerView by a depth-first walk and read its row titles. They also obtain the GoogleMap
 * through the map fragment's asynchronous callback.
 */
package ie.calronia.ptsbandroid.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.helpers.BranchRepository;
import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity;

/** The branch locator as the home screen's shortcut opens it, against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BranchLocatorTest {

    private BankServer server;
    private ActivityController<BranchLocatorMapActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // With the shared repository's list cleared, no list left over from another test is shown,
        // and the single branches call asserted below has to happen.
        BranchRepository.getInstance().setBranches(null);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the activity down its lifecycle so that it does not outlive the server, which
            // is shut down next.
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    private BranchLocatorMapActivity start() {
        controller = Robolectric.buildActivity(BranchLocatorMapActivity.class).setup();
        settle(1500);
        return controller.get();
    }

    /** Waits for the server's answers and lets the screen's clock run on by the same time. */
    private static void settle(long millis) {
        // Each pass moves the paused main looper's clock on by 50 ms and then sleeps 20 ms of real
        // time so that network threads can answer; settle(1500) makes 30 passes.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything the background threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only the children the RecyclerView has laid out are read, so this gives the rows on
        // screen, not the adapter's full count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.add(((android.widget.TextView) row.findViewById(R.id.menu_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first RecyclerView found depth-first under group, or null if there is none.
     */
    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheServersBranchesAsMarkersAndSearchFiltersThem() {
        BranchLocatorMapActivity activity = start();
        // Exactly one call shows that the emptied list was filled by a single request.
        assertEquals(1, server.callCount("branches"));

        // the map has one marker per branch the server holds, the loading cover is gone
        List<String> texts = Screens.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cork Patrick Street"));
        assertTrue(texts.contains("Dublin Grafton Street"));
        assertTrue(texts.contains("Galway Shop Street ATM"));
        assertEquals(View.GONE, activity.findViewById(R.id.map_container_cover).getVisibility());

        // tapping the search field lists every branch, nearest (here: by name) first
        EditText searchText = activity.findViewById(R.id.fsv_search_text);
        // Focus alone, with nothing typed, is what opens the list.
        searchText.requestFocus();
        settle(100);
        RecyclerView list = findList(activity.findViewById(R.id.floating_search_view));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("Cork Patrick Street", "Dublin Grafton Street", "Galway Shop Street ATM"), rowTitles(list));

        // typing a county narrows the list to its branches
        searchText.setText("dublin");
        settle(100);
        assertEquals(List.of("Dublin Grafton Street"), rowTitles(list));

        // picking the row closes the search and opens the branch's bubble on the map
        list.getChildAt(0).performClick();
        settle(100);
        assertEquals(View.GONE, list.getVisibility());
        GoogleMap map = mapOf(activity);
        Marker dublin = null;
        // Keeps the last marker whose title matches; if none matches, dublin stays null.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals("Dublin Grafton Street")) {
                dublin = marker;
            }
        }
        assertTrue(dublin.isInfoWindowShown());
        // The camera target has moved to latitude 53.3418, to within 1e-6.
        assertEquals(53.3418, map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void theLocateMeButtonKeepsItsMarginOnTheSideItIsAlignedTo() {
        BranchLocatorMapActivity activity = start();
        View locateMe = activity.findViewById(R.id.btn_locate_me);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locateMe.getLayoutParams();
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.medium_small_margin);
        // The margin sits on the right and the left margin is 0.
        assertEquals(margin, params.rightMargin);
        assertEquals(0, params.leftMargin);
    }

    private static GoogleMap mapOf(BranchLocatorMapActivity activity) {
        androidx.fragment.app.Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        SupportMapFragment mapFragment = (SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.branch_locator_map_fragment);
        // A one-element array lets the lambda hand the map out; settle runs the looper so the
        // callback has fired before map[0] is read, and map[0] is null until then.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        settle(50);
        return map[0];
    }
}
