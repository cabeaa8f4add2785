/*
 * Stand-in for firebase-jobdispatcher's job service base class. FirebaseJobDispatcher creates the
 * service on the main looper when the job's window opens, attaches it to the app's Context and
 * calls onCreate, then onStartJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Does the job. Returns true when work goes on in the background; the service then calls
     * jobFinished when done.
     */
    public abstract boolean onStartJob(JobParameters job);

    /** The job was cancelled while running. Returns true to have it run again. */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends a job whose onStartJob returned true. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FirebaseJobDispatcher.finished(job, needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void attach(Context base) {
        attachBaseContext(base);
    }
}
