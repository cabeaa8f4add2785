/*
 * Checks that the device is registered with the bank server replacement for a card number, both
 * when the launcher activity starts and when the messaging service receives a new push token.
 * Before each test, setUp starts a fresh BankServer and points APIService at it. It then fakes the
 * Android ID, stores the card number in encrypted preferences and logs the user in through
 * MASUser. Each test then polls the server until it records a device for the card, and compares
 * that device with the faked ID. The server is shut down after every test.
 */
package ie.calronia.ptsbandroid;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ca.mas.foundation.MASCallback;
import com.ca.mas.foundation.MASUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.services.NotificationMessagingService;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;

/** A device the sign-in SDK knows is registered with the bank at start and on a new push token. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    /**
     * Card number stored as the remembered user, used for the MASUser login and as the key when
     * asking the server which device it registered.
     */
    private static final String CARD = "1234567890";
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The ID written here is the value both tests expect the server to have recorded, so the
        // two must change together.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        new EncryptedPreferences(context, "my-preferences", "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true).putString("userNumber", CARD);
        // onSuccess does nothing, while onError rethrows as an AssertionError so a refused login
        // shows up as a test failure.
        MASUser.login(CARD, "secret1".toCharArray(), new MASCallback<MASUser>() {
            @Override
            public void onSuccess(MASUser result) {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theAppRegistersTheDeviceAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Answers come back through the main looper, so waitFor idles it in a loop; if no device
        // is registered within 5000 ms the test fails with an AssertionError.
        Screens.waitFor(() -> server.registeredDevice(CARD) != null, 5000);
        assertEquals("device-42", server.registeredDevice(CARD));
        home.pause().stop().destroy();
    }

    @Test
    public void aNewPushTokenRegistersTheDeviceAgain() {
        NotificationMessagingService service = Robolectric.buildService(NotificationMessagingService.class).create().get();
        service.onNewToken("token-1");
        Screens.waitFor(() -> server.registeredDevice(CARD) != null, 5000);
        assertEquals("device-42", server.registeredDevice(CARD));
    }
}
