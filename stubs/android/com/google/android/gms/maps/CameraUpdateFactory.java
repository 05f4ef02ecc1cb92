/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Builds the camera moves passed to {@link GoogleMap#moveCamera}. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on {@code latLng}, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    /** Centres on {@code latLng} at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
