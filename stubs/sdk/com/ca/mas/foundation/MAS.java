/*
 * Stand-in for the CA MAS (Mobile App Services) SDK's entry point: the sign-in gateway is not to be
 * had here. The SDK always reports itself started.
 */
package com.ca.mas.foundation;

import android.content.Context;

public final class MAS {

    /** The state value of a started SDK (the callers compare against 3). */
    private static final int STATE_STARTED = 3;

    private MAS() {
    }

    public static int getState(Context context) {
        return STATE_STARTED;
    }

    /** Accepted and ignored: MASUser.login here has one way of signing in (user name and password). */
    public static void setGrantFlow(int flow) {
    }
}
