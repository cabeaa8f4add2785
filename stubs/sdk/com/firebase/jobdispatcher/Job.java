/*
 * Stand-in for firebase-jobdispatcher's job description and its builder.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Holds what the builder set. Here build checks only that service, tag and trigger are set, and
 * throws IllegalArgumentException; the library's builder checks the job through the dispatcher's
 * validator instead.
 */
public final class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final int lifetime;
    private final JobTrigger trigger;
    private final boolean replaceCurrent;
    private final Bundle extras;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        lifetime = b.lifetime;
        trigger = b.trigger;
        replaceCurrent = b.replaceCurrent;
        extras = b.extras;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public int getLifetime() {
        return lifetime;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> value) {
            service = value;
            return this;
        }

        public Builder setTag(String value) {
            tag = value;
            return this;
        }

        public Builder setRecurring(boolean value) {
            recurring = value;
            return this;
        }

        public Builder setLifetime(int value) {
            lifetime = value;
            return this;
        }

        public Builder setTrigger(JobTrigger value) {
            trigger = value;
            return this;
        }

        public Builder setReplaceCurrent(boolean value) {
            replaceCurrent = value;
            return this;
        }

        public Builder setExtras(Bundle value) {
            extras = value;
            return this;
        }

        public Job build() {
            if (service == null || tag == null || trigger == null) {
                throw new IllegalArgumentException("A job needs a service, a tag and a trigger");
            }
            return new Job(this);
        }
    }
}
