/*
 * Checks WelcomeMenu.resolve for the current-account application shortcut in three cases. With no
 * stored card it opens ApplicationActivity at the welcome-customer step. With a stored card while
 * logged out it sends MainActivity a login redirect naming ApplicationActivity as the caller, and
 * with a stored card while logged in it opens the account list. It also checks that an unknown
 * label resolves to null and the manage button to MenuResult.EMPTY. Card numbers go into the same
 * encrypted preferences the app reads, and tearDown resets the logged-in flag.
 */
package ie.calronia.ptsbandroid;

import android.content.Intent;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.welcomemenu.WelcomeMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** WelcomeMenu.resolve: the account-application entry by login state and stored card, and its edges. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMenuTest {

    private static String label(int id) {
        return PtsbApplication.getInstance().getString(id);
    }

    private static void storeCardNumber(String number) {
        // Writes the card under the userNumber key, whose presence decides between the welcome
        // path and the login or account-list paths.
        new EncryptedPreferences(PtsbApplication.getInstance(), "my-preferences", "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true)
                .putString("userNumber", number);
    }

    @After
    public void tearDown() {
        // The logged-in flag is set through a static method, so leaving it true would change what
        // resolve returns in the next test.
        APIService.setLoggedIn(false);
    }

    @Test
    public void accountApplicationStartsAtWelcomeCustomerWithoutACard() {
        Intent intent = WelcomeMenu.resolve(label(R.string.welcome_menu_application_account_current)).getIntent();
        assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the fallback when the extra is missing, so an intent with no start destination
        // fails this check.
        assertEquals(R.id.applicationWelcomeCustomerFragment, intent.getIntExtra("ApplicationActivityStartDestination", 0));
    }

    @Test
    public void accountApplicationWithACardAsksForLoginFirstWhenLoggedOut() {
        storeCardNumber("1234567890");
        Intent intent = WelcomeMenu.resolve(label(R.string.welcome_menu_application_account_current)).getIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MainActivity.ARG_LOGIN_REDIRECT, false));
        assertEquals(ApplicationActivity.class.getName(), intent.getStringExtra("calling_activity_name"));
    }

    @Test
    public void accountApplicationWithACardOpensTheAccountListWhenLoggedIn() {
        storeCardNumber("1234567890");
        APIService.setLoggedIn(true);
        Intent intent = WelcomeMenu.resolve(label(R.string.welcome_menu_application_account_current)).getIntent();
        assertEquals(ApplicationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.id.applicationAccountListFragment, intent.getIntExtra("ApplicationActivityStartDestination", 0));
    }

    @Test
    public void unknownLabelsResolveToNullAndTheManageItemToEmpty() {
        assertNull(WelcomeMenu.resolve("No such shortcut"));
        assertSame(WelcomeMenu.MenuResult.EMPTY, WelcomeMenu.resolve(label(R.string.welcome_shortcuts_manage_button)));
    }
}
