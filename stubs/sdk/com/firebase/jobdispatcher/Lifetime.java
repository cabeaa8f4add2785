/*
 * Stand-in for firebase-jobdispatcher's job lifetimes. Nothing reboots here, so the lifetime
 * changes nothing.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** The job is dropped when the device restarts. */
    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
