/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

/** The map's on-screen controls; here only their on/off flags are kept. */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
