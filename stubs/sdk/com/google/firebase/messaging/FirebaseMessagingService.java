/*
 * Stand-in for Firebase Cloud Messaging's service base class: no push arrives here by itself.
 * A test (or the start command) delivers a message or a token by calling the methods directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called for each incoming push. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device gets a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
