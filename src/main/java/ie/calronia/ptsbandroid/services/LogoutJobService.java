/*
 * Runs the background-timeout logout when the job dispatcher fires the job that
 * SessionManager.restartBackgroundTimer schedules. It records an analytics error, calls the logout
 * API, clears account and session data, then posts BackgroundTimeoutLogoutEvent.
 * SessionManager.handleBackgroundTimeout performs the same steps when it gets its broadcast.
 */
package ie.calronia.ptsbandroid.services;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;
import core.shared.network.api.SessionApi;

import ie.calronia.api.models.events.BackgroundTimeoutLogoutEvent;
import ie.calronia.api.models.requests.LogoutRequest;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.welcomemenu.SessionCleaner;

public class LogoutJobService extends JobService {

    @Override
    /*Logout when service is triggered*/
    public boolean onStartJob(JobParameters job) {
        Logger.info(this, "****Job Run");
        AnalyticsTracker.getInstance().trackError(getString(R.string.analytics_error_logout_timeout), "");

        // The user id and logged-out label are read from AnalyticsTracker before SessionCleaner
        // runs.
        SessionApi.logout(AnalyticsTracker.getInstance().getUserId(),
                AnalyticsTracker.getInstance().getString(getString(R.string.analytics_welcome_loggedout)),
                new LogoutRequest());
        SessionCleaner.clearAccountData();
        SessionCleaner.clearSession();
        Logger.info(this, "Session has timed out in the background.");
        EventBusHolder.getBus().post(new BackgroundTimeoutLogoutEvent());
        // False means all work finished inside this call, so the dispatcher does not wait for
        // jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks the dispatcher not to retry the job if it is stopped early.
        return false;
    }


}
