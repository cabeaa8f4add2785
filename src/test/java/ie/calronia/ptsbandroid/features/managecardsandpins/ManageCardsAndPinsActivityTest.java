/*
 * Drives the cards and PINs activity against a local bank server after a login made through
 * TestLogin. Each test logs in with a card number, password and PAN; start builds the activity
 * only once the API reports a session, and the test then waits on the visible texts or on the
 * current nav screen. The tests cover the cards list, the empty state, two kinds of error answer,
 * showing the PIN image while a button is held, hiding the PIN after a while, and unblocking a
 * PIN. The unblock result is checked through the repository's own cards call. The session is
 * cleared before and after each test, so no login carries over.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins;

import ie.calronia.ptsbandroid.TestLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities.ManageCardsAndPinsActivity;
import ie.calronia.api.models.Card;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.data.resource.ResultLiveData;
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments.LostStolenCardFragment;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments.ManageCardsAndPinsFragment;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments.UnblockCardPinFragment;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments.ViewCardPinMaskedFragment;
import ie.calronia.ptsbandroid.ui.dialogs.InfoDialog;

/** Cards and PINs, logged in against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ManageCardsAndPinsActivityTest {

    private BankServer server;
    private ActivityController<ManageCardsAndPinsActivity> controller;
    private final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
    };

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        // Clears any session left by an earlier test; logIn sets a new one afterwards.
        APIService.getInstance().clearSession();
        EventBusHolder.getBus().register(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // The controller is null when a test fails in logIn, before start builds the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBusHolder.getBus().unregister(recorder);
        APIService.getInstance().clearSession();
        server.shutdown();
    }

    @Test
    public void showsTheLoggedInUsersCards() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        // The masked card number appears only once the cards call has answered and the pager has
        // drawn, so later reads see loaded data.
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("Current Account"));
        assertTrue(texts.toString(), texts.contains("MARY MURPHY"));
        assertTrue(texts.toString(), texts.contains("View PIN"));
        ViewPager2 pager = activity.findViewById(R.id.viewpager_cards);
        // This user has two cards, so the pager has two pages, and the first-load container must
        // be hidden by then.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
    }

    @Test
    public void lostOrStolenOpensItsScreen() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        activity.findViewById(R.id.mi_lost_stolen).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof LostStolenCardFragment, 5000);
        Screens.waitFor(() -> texts(activity).contains("Call now"), 5000);
    }

    @Test
    public void aUserWithoutCardsIsToldHowToGetOne() {
        // This user has no cards, so the empty container is shown instead of the pager.
        logIn("2345678901", "letmein2", "4000987698769876");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> activity.findViewById(R.id.container_empty).isShown(), 5000);
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
    }

    /** Slip mended: an error answer that is not the bank's error body used to crash the screen. */
    @Test
    public void anErrorAnswerWithoutErrorDataIsShownNotACrash() {
        logIn("1234567890", "secret1", "4000123412341234");
        // The route is taken down after login, so only the cards call fails, with a plain 503
        // answer.
        server.takeDown("cards", 503, "Service Unavailable");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null, 5000);
        assertFalse(activity.isFinishing());
    }

    /** Slip mended: a refused cards call left the first-load spinner on for good. */
    @Test
    public void aRefusedCardsCallEndsTheLoading() {
        logIn("1234567890", "secret1", "4000123412341234");
        APIService.getInstance().setSessionId("no-such-session"); // the bank refuses: 401, 5010
        ManageCardsAndPinsActivity activity = start();
        // In this case the fragment is looked up by the tag "error", not "error_dialog" as in the
        // 503 case.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error") != null, 5000);
        assertFalse(activity.findViewById(R.id.container_wise_men_loading).isShown());
        assertFalse(activity.findViewById(R.id.container_empty).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewPinShowsTheCardsPinWhileTheButtonIsHeld() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        activity.findViewById(R.id.mi_view_pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof ViewCardPinMaskedFragment, 5000);
        Screens.waitFor(() -> texts(activity).contains("Current Account ending 5678"), 5000);
        ImageView pin = activity.findViewById(R.id.iv_pin);
        // Masked means the drawable is anything other than a BitmapDrawable; a BitmapDrawable
        // appears only while the button is held.
        assertFalse(pin.getDrawable() instanceof BitmapDrawable); // masked

        View display = activity.findViewById(R.id.btn_display_pin);
        // A bare touch-down, not a click, shows the PIN, and the action bar is hidden for as long
        // as the PIN is shown.
        touch(display, MotionEvent.ACTION_DOWN);
        assertTrue(pin.getDrawable() instanceof BitmapDrawable);
        assertEquals("2580", readPin(((BitmapDrawable) pin.getDrawable()).getBitmap()));
        assertFalse(activity.getSupportActionBar().isShowing());

        touch(display, MotionEvent.ACTION_UP);
        assertFalse(pin.getDrawable() instanceof BitmapDrawable);
        Screens.waitFor(() -> activity.getSupportActionBar().isShowing(), 5000);
    }

    @Test
    public void aShownPinIsHiddenAfterItsTimeAndOkGoesBack() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);
        activity.findViewById(R.id.mi_view_pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof ViewCardPinMaskedFragment, 5000);
        touch(activity.findViewById(R.id.btn_display_pin), MotionEvent.ACTION_DOWN);

        // Advances ten seconds of main-looper time in one go; by then the PIN is hidden again, the
        // display button is disabled and an InfoDialog tagged alert_dialog is showing.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        InfoDialog dialog = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        assertNotNull(dialog);
        assertFalse(((ImageView) activity.findViewById(R.id.iv_pin)).getDrawable() instanceof BitmapDrawable);
        assertFalse(activity.findViewById(R.id.btn_display_pin).isEnabled());

        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on that dialog returns to the cards list.
        Screens.waitFor(() -> currentScreen(activity) instanceof ManageCardsAndPinsFragment, 5000);
    }

    @Test
    public void unblockPinShowsThePinAndTheBankUnblocksIt() {
        logIn("1234567890", "secret1", "4000123412341234");
        // The server reports a PIN counter of 3 before unblocking and 0 after the PIN has been
        // viewed from Unblock PIN.
        assertEquals("3", debitCard().getPinCounter());
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);

        activity.findViewById(R.id.mi_unblock__pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof UnblockCardPinFragment, 5000);
        Screens.waitFor(() -> activity.findViewById(R.id.btn_view_pin).isShown(), 5000);
        activity.findViewById(R.id.btn_view_pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof ViewCardPinMaskedFragment, 5000);

        assertEquals("0", debitCard().getPinCounter());
    }

    /** Slip mended: the reset PIN result (null) reached Unblock PIN's switch, which threw. */
    @Test
    public void backFromThePinToUnblockShowsItsButtonAgain() {
        logIn("1234567890", "secret1", "4000123412341234");
        ManageCardsAndPinsActivity activity = start();
        Screens.waitFor(() -> texts(activity).contains("XXXX XXXX XXXX 4321"), 5000);
        activity.findViewById(R.id.mi_unblock__pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof UnblockCardPinFragment, 5000);
        activity.findViewById(R.id.btn_view_pin).performClick();
        Screens.waitFor(() -> currentScreen(activity) instanceof ViewCardPinMaskedFragment, 5000);

        activity.onBackPressed();
        Screens.waitFor(() -> currentScreen(activity) instanceof UnblockCardPinFragment, 5000);
        Screens.waitFor(() -> activity.findViewById(R.id.btn_view_pin).isShown(), 5000);
        assertFalse(activity.findViewById(R.id.container_loading).isShown());
    }

    /**
     * Sends a single touch at (1, 1), with down time and event time both set to now; the event is
     * recycled after dispatch because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Reads the bank's seven-segment PIN image (digits 40x72 px, 16 px apart, 12 px margin). */
    private static String readPin(Bitmap image) {
        // Sample points inside one digit's 40x72 cell, one per segment in the order a to g;
        // segment a ends up as bit 6 of the pattern and g as bit 0.
        int[][] points = {{20, 4}, {36, 18}, {36, 54}, {20, 68}, {4, 54}, {4, 18}, {20, 36}}; // segments a..g
        int[] digits = {0b1111110, 0b0110000, 0b1101101, 0b1111001, 0b0110011,
                0b1011011, 0b1011111, 0b1110000, 0b1111111, 0b1111011};
        StringBuilder pin = new StringBuilder();
        // x0 is each digit's left edge: a 40 px digit plus a 16 px gap gives a step of 56,
        // starting after the 12 px margin. For four digits the edges are 12, 68, 124 and 180; the
        // loop stops once a whole digit no longer fits in the width.
        for (int x0 = 12; x0 + 40 <= image.getWidth(); x0 += 56) {
            int on = 0;
            for (int[] point : points) {
                // A segment counts as on when the low byte of its ARGB pixel, the blue channel, is
                // below 128, so dark means lit; y is offset by the same 12 px margin.
                on = on << 1 | ((image.getPixel(x0 + point[0], 12 + point[1]) & 0xff) < 128 ? 1 : 0);
            }
            for (int digit = 0; digit < 10; digit++) {
                // A pattern that matches no table entry appends nothing, so an unreadable digit
                // makes the result shorter instead of failing.
                if (digits[digit] == on) pin.append(digit);
            }
        }
        return pin.toString();
    }

    /** The logged-in user's debit card, as the cards call answers now. */
    private static Card debitCard() {
        // Calls the repository directly, not through any screen, so the result reflects the
        // server's state at that moment.
        ResultLiveData<List<Card>> cards = new ResultLiveData<>();
        new CardPinRepository().getCards("test", "test", cards);
        Screens.waitFor(() -> cards.getValue() != null && cards.getValue().getStatus() == Resource.Status.SUCCESS, 5000);
        for (Card card : cards.getValue().getData()) {
            // The debit card is picked by its token; if the server's list lacks it, the loop ends
            // and an AssertionError is thrown.
            if (card.getToken().equals("crd-5678-debit")) return card;
        }
        throw new AssertionError("no debit card");
    }

    private ManageCardsAndPinsActivity start() {
        // Fails early if logIn left no session, before any screen is built.
        assertTrue(APIService.isLoggedIn());
        controller = Robolectric.buildActivity(ManageCardsAndPinsActivity.class).setup();
        return controller.get();
    }

    private static Fragment currentScreen(ManageCardsAndPinsActivity activity) {
        // The current screen is the nav host's primary navigation fragment, which follows the
        // destination on top of the back stack.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static List<String> texts(ManageCardsAndPinsActivity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Login steps one and two, as the login screens make them. */
    private void logIn(String card, String password, String pan) {
        // A login only counts when TestLogin.logIn returns non-null.
        assertNotNull(TestLogin.logIn(card, password, pan));
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }
}
