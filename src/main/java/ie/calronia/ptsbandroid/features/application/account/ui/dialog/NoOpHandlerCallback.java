/*
 * Handler.Callback that returns false for every message, so its Handler falls back to its own
 * handleMessage.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.os.Handler;
import android.os.Message;

final class NoOpHandlerCallback implements Handler.Callback {
    public static final NoOpHandlerCallback INSTANCE = new NoOpHandlerCallback();

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}
