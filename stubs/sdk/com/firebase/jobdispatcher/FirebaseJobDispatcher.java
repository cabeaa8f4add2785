/*
 * Stand-in for firebase-jobdispatcher's dispatcher: Google Play services' scheduler is not to be
 * had here, so jobs are run on this machine with the Android main Handler. A scheduled job's
 * service is created and started when its trigger window opens (under Robolectric's paused main
 * looper: when a test advances the clock that far, e.g. ShadowLooper.idleFor). Pending and running
 * jobs are kept per tag for the whole process, as the device's scheduler would keep them.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private static final Object lock = new Object();
    private static final Map<String, Pending> pending = new HashMap<>();
    private static final Map<String, JobParameters> running = new HashMap<>();

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job. A job still waiting under the same tag is replaced when the new job says
     * setReplaceCurrent(true), and kept (the new one dropped) otherwise.
     */
    public int schedule(Job job) {
        post(job, driver.getContext(), !job.shouldReplaceCurrent());
        return SCHEDULE_RESULT_SUCCESS;
    }

    /** Like schedule; scheduling cannot fail here. */
    public void mustSchedule(Job job) {
        schedule(job);
    }

    /** Drops the waiting job under the tag, and stops it (onStopJob) if it is running. */
    public int cancel(String tag) {
        Pending waiting;
        JobParameters active;
        synchronized (lock) {
            waiting = pending.remove(tag);
            active = running.remove(tag);
        }
        if (waiting != null) {
            waiting.handler.removeCallbacks(waiting);
        }
        if (active != null) {
            stop(active);
        }
        return CANCEL_RESULT_SUCCESS;
    }

    public int cancelAll() {
        List<String> tags;
        synchronized (lock) {
            tags = new ArrayList<>(pending.keySet());
            for (String tag : running.keySet()) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
        for (String tag : tags) {
            cancel(tag);
        }
        return CANCEL_RESULT_SUCCESS;
    }

    private static void post(Job job, Context context, boolean keepWaiting) {
        synchronized (lock) {
            Pending old = pending.get(job.getTag());
            if (old != null && old.isWaiting()) {
                if (keepWaiting) {
                    return;
                }
                old.handler.removeCallbacks(old);
            }
            Pending next = new Pending(job, context);
            pending.put(job.getTag(), next);
            next.handler.postDelayed(next, job.getTrigger().getWindowStart() * 1000L);
        }
    }

    private static void start(Job job, Context context) {
        JobService service;
        try {
            service = job.getService().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create job service " + job.getService().getName(), e);
        }
        service.attach(context);
        service.onCreate();
        JobParameters params = new JobParameters(job, service);
        synchronized (lock) {
            running.put(job.getTag(), params);
        }
        if (!service.onStartJob(params)) {
            finished(params, false);
        }
    }

    /** The job is done: its service is destroyed, and it is scheduled again if recurring or asked. */
    static void finished(JobParameters params, boolean needsReschedule) {
        Job job = params.getJob();
        synchronized (lock) {
            if (running.get(job.getTag()) != params) {
                return;
            }
            running.remove(job.getTag());
        }
        JobService service = params.getServiceInstance();
        service.onDestroy();
        if (needsReschedule || job.isRecurring()) {
            post(job, service.getBaseContext(), true);
        }
    }

    private static void stop(JobParameters params) {
        JobService service = params.getServiceInstance();
        service.onStopJob(params);
        service.onDestroy();
    }

    private static final class Pending implements Runnable {

        final Job job;
        final Context context;
        final Handler handler = new Handler(Looper.getMainLooper());

        Pending(Job job, Context context) {
            this.job = job;
            this.context = context;
        }

        boolean isWaiting() {
            return handler.hasCallbacks(this);
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (pending.get(job.getTag()) != this) {
                    return;
                }
                pending.remove(job.getTag());
            }
            start(job, context);
        }
    }
}
