/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Posted by the camera preview: whether the device is held still.
 */
package com.cyvaren.mobile.sdk._internal.impl.event;

public class StabilityEvent {
    private final boolean stable;

    public StabilityEvent(boolean stable) {
        this.stable = stable;
    }

    public boolean isStable() {
        return stable;
    }
}
