/*
 * Runs the session timers while the user is logged in, driven by event-bus events and by
 * onStartCommand. Three static Handlers carry delayed runnables. The activity timer posts
 * InactivityAlertEvent after 240000 ms with no user interaction. The keep-alive timer pings the
 * server at 110000 ms only if the user acted within the last 240000 ms. The API-response timer
 * posts ApiResponseCallbackEvent after 270000 ms with no 200 response. A job-dispatcher job, or
 * the in-app broadcast, logs the user out when the app has been in the background too long. A
 * logged-out event cancels everything and stops the service.
 */
package ie.calronia.ptsbandroid.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.api.service.APIService;
import core.shared.network.api.KeepAliveApi;
import core.shared.network.api.SessionApi;

import ie.calronia.api.auth.InactivityAlertEvent;
import ie.calronia.api.models.events.ApiResponseReceivedEvent;
import ie.calronia.api.models.events.BackgroundTimeoutLogoutEvent;
import ie.calronia.api.models.events.LoggedInStatusChangedEvent;
import ie.calronia.api.models.requests.EmptyBodyRequest;
import ie.calronia.api.models.requests.LogoutRequest;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.data.cache.AccountCache;
import ie.calronia.ptsbandroid.data.cache.TransactionCache;
import ie.calronia.ptsbandroid.data.events.ApiResponseCallbackEvent;
import ie.calronia.ptsbandroid.features.balance.BalanceCache;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.events.ui.UserInteractionEvent;
import ie.calronia.ptsbandroid.welcomemenu.SessionCleaner;

public class SessionManager extends Service {

    /**
     * Its callback returns false and every use posts a runnable, so messages are never handled
     * here. Being static, the Handler binds to the looper of the thread that first loads the
     * class.
     */
    private static Handler apiResponseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    private static Handler activityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    private static Handler keepAliveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    /**
     * Shared by restartBackgroundTimer and cancelBackgroundJob, so cancelling finds the scheduled
     * job.
     */
    private static String backgroundJobTag = "inactive_logout_job";
    FirebaseJobDispatcher jobDispatcher;

    /**
     * Written by onStartCommand and onUserInteraction, and read by keepAliveRunnable to decide
     * whether to ping.
     */
    private long lastInteractionTime;

    private Runnable activityTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug(this, "Activity TIMEOUT. Posting InactivityAlertEvent");
            EventBusHolder.getBus().post(new InactivityAlertEvent());
        }
    };

    /**
     * Fires once per arming and does not reschedule itself; only restartKeepAliveTimer arms it
     * again.
     */
    private Runnable keepAliveRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug(this, "Time since last user interaction:" + (System.currentTimeMillis() - lastInteractionTime));
            // Example: if the last touch was 100000 ms ago, 100000 < 240000, so the keep-alive is
            // sent. At 250000 ms nothing is sent, and the server session can lapse.
            if (System.currentTimeMillis() - lastInteractionTime < 1000 * 60 * 4) {
                sendKeepAlive();
            }
        }
    };

    private Runnable apiResponseRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.debug(this, "apiResponseCallback ");
            EventBusHolder.getBus().post(new ApiResponseCallbackEvent());

        }
    };

    /**
     * Runs the same logout as LogoutJobService for the "SessionManager.INTENT_BACKGROUND_RECEIVER"
     * action registered in onCreate.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBackgroundTimeout();
        }
    };

    static void sendKeepAlive() {

        SessionManager.performKeepAliveRequest();
    }

    private void handleBackgroundTimeout() {
        AnalyticsTracker.getInstance().trackError(getString(R.string.analytics_error_logout_timeout), "");
        SessionApi.logout(AnalyticsTracker.getInstance().getUserId(),
                AnalyticsTracker.getInstance().getString(getString(R.string.analytics_welcome_loggedout)),
                new LogoutRequest());
        SessionCleaner.clearAccountData();
        SessionCleaner.clearSession();
        Logger.info(this, "Session has timed out in the background.");
        EventBusHolder.getBus().post(new BackgroundTimeoutLogoutEvent());
    }

    /**
     * The constant 7989 is passed to KeepAliveApi as is.
     */
    private static void performKeepAliveRequest() {

        KeepAliveApi.sendKeepAlive(APIService.getInstance().getUserNumber(),
                APIService.getInstance().getDeviceId(),
                new EmptyBodyRequest(),
                7989);

    }

    public void resetStaticData() {
        Logger.debug(this, "RESETTING Static Data");
        AccountCache.clear();
        TransactionCache.clear();
        BalanceCache.clear();
    }

    /**
     * Removing the runnable first keeps at most one callback pending. The delay is 240000 + 30000
     * = 270000 ms.
     */
    public void restartApiResponseTimer() {

        apiResponseHandler.removeCallbacks(apiResponseRunnable);
        apiResponseHandler.postDelayed(apiResponseRunnable, 1000 * 60 * 4 + 30000);

        Logger.debug(this, "RESETTING ApiResponse TIMER");

    }

    /**
     * Needs jobDispatcher, which exists only after onCreate.
     */
    public void restartBackgroundTimer() {

        cancelBackgroundJob();

        // logout job runs between 250 and 280 seconds from now
        Job.Builder builder = jobDispatcher.newJobBuilder();
        Job job = builder.setService(LogoutJobService.class)
                .setTag(backgroundJobTag)
                .setRecurring(false)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                .setTrigger(Trigger.executionWindow(250, 280))
                .setReplaceCurrent(true)
                .build();

        // mustSchedule throws if the dispatcher cannot schedule the job, instead of failing
        // silently.
        jobDispatcher.mustSchedule(job);

        Logger.debug(this, "RESETTING Background TIMER");

    }

    public void restartKeepAliveTimer() {

        keepAliveHandler.removeCallbacks(keepAliveRunnable);
        // 120000 − 10000 = 110000 ms, so the first ping comes about 10 seconds before two minutes.
        keepAliveHandler.postDelayed(keepAliveRunnable, 1000 * 60 * 2 - 10000);

        Logger.debug(this, "RESETTING KeepAlive TIMER");

    }

    public void restartActivityTimer() {

        activityHandler.removeCallbacks(activityTimeoutRunnable);
        activityHandler.postDelayed(activityTimeoutRunnable, 1000 * 60 * 4);

        Logger.debug(this, "RESETTING Activity TIMER");

    }

    public void cancelApiResponseTimer() {

        apiResponseHandler.removeCallbacks(apiResponseRunnable);

    }

    public void cancelBackgroundJob() {
        Logger.debug(this, "CANCELLING background Job");

        jobDispatcher.cancel(backgroundJobTag);

    }

    @Subscribe
    public void onApiResponseReceived(ApiResponseReceivedEvent evt) {

        Logger.debug(this, "ApiResponse Received. Code:" + evt.getStatusCode());

        // Only a 200 restarts the keep-alive and API-response timers. Any other code leaves them
        // counting down.
        if (evt.getStatusCode() == 200) {
            restartKeepAliveTimer();
            restartApiResponseTimer();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through startService; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering makes the @Subscribe methods receive events; onDestroy unregisters to match.
        EventBusHolder.getBus().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SessionManager.INTENT_BACKGROUND_RECEIVER");
        // NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        this.registerReceiver(backgroundReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
    }

    @Override
    public void onDestroy() {
        EventBusHolder.getBus().unregister(this);
        // The background job is not cancelled here, so a job already scheduled can still run
        // LogoutJobService after the service is gone.
        cancelActivityTimer();
        cancelKeepAliveTimer();
        cancelApiResponseTimer();

        // Guards against unregisterReceiver throwing when the receiver is not registered.
        try {
            this.unregisterReceiver(backgroundReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error(this, "stopBackgroundedTimer, backgroundedReceiver not registered, can not unregister");
        }

        super.onDestroy();
    }

    @Subscribe
    public void onLoggedInStatusChanged(LoggedInStatusChangedEvent arg) {

        // Only the logged-out transition acts. stopSelf then leads to onDestroy, which also
        // cancels the API-response timer that this branch skips.
        if (!arg.isLoggedIn()) {

            Logger.debug(this, "Stopping session manager");
            cancelActivityTimer();
            cancelKeepAliveTimer();
            cancelBackgroundJob();
            resetStaticData();
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start re-arms the keep-alive, activity and background timers and treats the start
        // as fresh user interaction.
        restartKeepAliveTimer();
        restartActivityTimer();
        restartBackgroundTimer();

        lastInteractionTime = System.currentTimeMillis();

        ((NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(1);
        // NOT_STICKY keeps the system from recreating the service after the process is killed, so
        // a new start is needed.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onUserInteraction(UserInteractionEvent arg) {

        Logger.debug(this, "User interaction");

        // Interaction restarts the activity timer and the background job but not the keep-alive
        // timer. It only refreshes the timestamp that keepAliveRunnable checks.
        lastInteractionTime = System.currentTimeMillis();

        restartActivityTimer();
        restartBackgroundTimer();
    }

    public void cancelActivityTimer() {
        activityHandler.removeCallbacks(activityTimeoutRunnable);
    }

    public void cancelKeepAliveTimer() {
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
    }

}
