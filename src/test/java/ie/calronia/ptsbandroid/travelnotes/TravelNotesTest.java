/*
 * Exercises travel notes under Robolectric against a fresh local bank server and a fresh login for
 * each test. fillIn opens the add screen from the list's add button, waits for the card spinner's
 * two cards, and fills countries and dates. The tests then submit and read the static
 * mRequestInProgress flags of the list and add activities, shared across instances, to tell when a
 * bank call is in flight. The first test checks the new note shows once the list is back in front
 * and counts the server's calls; the second checks that a refused date range leaves the add screen
 * open.
 */
package ie.calronia.ptsbandroid.travelnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.ui.activities.AddTravelNoteActivity;
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity;

/** Travel notes against the server replacement: the user's notes are listed, and a new one joins them. */
@RunWith(RobolectricTestRunner.class)
public class TravelNotesTest {

    private BankServer server;
    /**
     * Controllers of every screen opened through start, destroyed in tearDown unless already
     * destroyed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        APIService.getInstance().clearSession();
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Skips an activity already destroyed, so destroy is never run twice on one.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Opens Add travel note from the list and fills it in for the card at that position. */
    private AddTravelNoteActivity fillIn(TravelNoteActivity list, int card, String countries, String start, String end) {
        list.findViewById(R.id.travel_note_add_button).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AddTravelNoteActivity.class.getName(), intent.getComponent().getClassName());
        AddTravelNoteActivity add = start(AddTravelNoteActivity.class, intent).get();
        Spinner cards = add.findViewById(R.id.travel_note_card);
        // Waits for both cards before selecting by position, so card must be 0 or 1.
        Screens.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2, 5000);
        cards.setSelection(card);
        ((EditText) add.findViewById(R.id.travel_note_countries)).setText(countries);
        ((EditText) add.findViewById(R.id.travel_note_start_date)).setText(start);
        ((EditText) add.findViewById(R.id.travel_note_end_date)).setText(end);
        return add;
    }

    @Test
    public void aNewTravelNoteIsListed() {
        ActivityController<TravelNoteActivity> listController = start(TravelNoteActivity.class, new Intent());
        TravelNoteActivity list = listController.get();
        Screens.waitFor(() -> texts(list).contains("United States"), 5000);
        // The clear flag shows the list's first fetch has ended.
        assertFalse(TravelNoteActivity.mRequestInProgress);

        AddTravelNoteActivity add = fillIn(list, 0, "France, Spain", "03/09/2026", "17/09/2026");
        assertEquals(add.getString(R.string.travel_note_add), add.getSupportActionBar().getTitle());
        // The list is paused and stopped as it would be behind the add screen, so that restarting
        // it later makes it fetch again.
        listController.pause().stop();
        add.findViewById(R.id.travel_note_submit).performClick();
        // The flag is set straight after the click, before the server answers.
        assertTrue(AddTravelNoteActivity.mRequestInProgress);
        // Back is pressed while the flag is set, so the screen must not finish yet.
        add.onBackPressed(); // held while the bank takes the note
        assertFalse(add.isFinishing());
        Screens.waitFor(add::isFinishing, 5000);
        assertFalse(AddTravelNoteActivity.mRequestInProgress);

        // Restart and resume bring the list to the front again, which makes it fetch the notes a
        // second time.
        listController.restart().resume();
        Screens.waitFor(() -> texts(list).contains("France, Spain"), 5000);
        assertTrue(texts(list).containsAll(List.of("Card ending 4321", "03/09/2026 to 17/09/2026", "United States")));
        assertEquals(3, server.callCount("travelnotes")); // the first list, the new note, the list again
    }

    @Test
    public void aTripEndingBeforeItStartsIsRefusedAndBackWorksAgain() {
        TravelNoteActivity list = start(TravelNoteActivity.class, new Intent()).get();
        // Waits for the list's own fetch to end before the add screen is opened.
        Screens.waitFor(() -> !TravelNoteActivity.mRequestInProgress, 5000);
        // 20/10/2026 to 10/10/2026 ends ten days before it starts.
        AddTravelNoteActivity add = fillIn(list, 1, "Japan", "20/10/2026", "10/10/2026");
        add.findViewById(R.id.travel_note_submit).performClick();
        // Once the refused request ends, the add screen stays open with an error dialog tagged
        // error.
        Screens.waitFor(() -> !AddTravelNoteActivity.mRequestInProgress, 5000);

        assertFalse(add.isFinishing());
        assertNotNull(add.getSupportFragmentManager().findFragmentByTag("error"));
        // Submit is enabled again so the dates can be corrected, and back now finishes the screen.
        assertTrue(add.findViewById(R.id.travel_note_submit).isEnabled());
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }
}
