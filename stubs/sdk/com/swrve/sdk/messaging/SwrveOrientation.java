/*
 * Stand-in for the Swrve SDK's in-app message orientation: only the value the app uses.
 */
package com.swrve.sdk.messaging;

public enum SwrveOrientation {
    Portrait
}
