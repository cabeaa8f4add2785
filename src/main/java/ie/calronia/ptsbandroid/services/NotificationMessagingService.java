/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is first offered to the Swrve
 * push SDK. A message it declines that carries a notification block becomes a high-importance
 * notification, and tapping it opens ScaConsentInfoLoadingActivity with the message's
 * signedPayload data value. A token refresh re-registers the device with DeviceRegistrar, using
 * values stored in EncryptedPreferences, but only when MAS reports the device as registered.
 */
package ie.calronia.ptsbandroid.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.ca.mas.foundation.MASDevice;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nearform.ptsb.R;
import com.swrve.sdk.SwrvePushServiceDefault;

import core.shared.network.api.DeviceRegistrar;

import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.ui.activities.sca.ScaConsentInfoLoadingActivity;

/**
 * Shows SCA notifications for pushes not taken by SwrvePushServiceDefault.handle, and re-registers
 * the device with the backend from onNewToken.
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    /**
     * Builds and posts the tap-to-open SCA notification; signedPayload may be null when the data
     * map has no such key, and it is still put on the intent.
     */
    private void showScaNotification(String title, String msg, String signedPayload) {
        Intent intent = new Intent(this, ScaConsentInfoLoadingActivity.class);
        // CLEAR_TOP reuses an existing ScaConsentInfoLoadingActivity in the task and finishes the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("signedPayload", signedPayload);
        // Request code 8770 is fixed, so every SCA notification maps to the same PendingIntent.
        // UPDATE_CURRENT puts the newest payload into it, ONE_SHOT lets it fire once, and
        // IMMUTABLE stops other apps from changing the intent.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 8770, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,"sca_notification")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O onward a notification is only shown through a channel. Creating
        // "sca_notification" again on each message leaves the existing channel as it is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "sca_notification",
                    "Notifications", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new SCA notification replace the one before, so at most one is
        // on screen.
        mNotificationManager.notify(0, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // When handle returns true, the message is left to the push SDK and no SCA notification is
        // shown.
        if (!SwrvePushServiceDefault.handle(this, remoteMessage.getData()) && remoteMessage.getNotification() != null) {
            // The title and body come from the notification payload; signedPayload comes from the
            // data payload.
            showScaNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData().get("signedPayload"));
        }
    }

    @Override
    public void onNewToken(String token) {
        final MASDevice currentDevice = MASDevice.getCurrentDevice();

        // Skipped for unregistered devices, so a new token is not sent to the backend until MAS
        // registration exists.
        if (currentDevice.isRegistered()) {
            // register the device with the backend
            String deviceType = getResources().getBoolean(R.bool.is_tablet) ? "tablet" : "mobile";
            // Must open the same preference file with the same key as the code that wrote
            // userNumber and deviceLocale, or the reads come back empty.
            EncryptedPreferences prefs = new EncryptedPreferences(getBaseContext(), "my-preferences",
                    "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER", true);
            String userNumber = prefs.getString("userNumber");
            String deviceLocale = prefs.getString("deviceLocale");
            // ANDROID_ID is the per-device identifier sent along with the registration.
            String android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The constant 1926 is passed through as is.
            DeviceRegistrar.registerDevice(userNumber,
                    deviceType,
                    android_id,
                    deviceLocale,
                    1926);
        }
    }
}
