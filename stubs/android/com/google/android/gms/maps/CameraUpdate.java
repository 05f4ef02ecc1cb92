/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move made by {@link CameraUpdateFactory}: a new target and, if given, a new zoom. */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The position after this move, starting from {@code current}. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom);
    }
}
