/* Stand-in for play-services-maps (see SupportMapFragment): the map's UI switches, kept as set. */
package com.google.android.gms.maps;

/**
 * These switches are only stored here, while in the library they turn the map's on-screen controls
 * on and off.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
