/*
 * Stand-in for firebase-jobdispatcher's parameters of a running job: its tag and extras.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final Job job;
    private final JobService service;

    JobParameters(Job job, JobService service) {
        this.job = job;
        this.service = service;
    }

    public String getTag() {
        return job.getTag();
    }

    public Bundle getExtras() {
        return job.getExtras();
    }

    Job getJob() {
        return job;
    }

    JobService getServiceInstance() {
        return service;
    }
}
