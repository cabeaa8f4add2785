package ie.calronia.api.auth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.events.bus.EventBusHolder;
import app.repo.dp.BaseDPRepository;

/**
 * Watches the DP session while the account application runs: once a minute it checks the held
 * access token and, when it has expired, posts OAuthTimeoutEvent so the screen ends the session.
 */
public class DPSessionManager extends Service {
    static final long CHECK_INTERVAL_MS = 60_000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            BaseDPRepository.AccessToken token = BaseDPRepository.getAccessToken();
            if (token != null && !token.isValid()) {
                BaseDPRepository.clearTokens();
                EventBusHolder.getBus().post(new OAuthTimeoutEvent());
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
