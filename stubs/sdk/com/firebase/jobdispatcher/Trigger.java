/*
 * Stand-in for firebase-jobdispatcher's trigger factory.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** A job that runs between windowStart and windowEnd seconds after it is scheduled. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window: " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
