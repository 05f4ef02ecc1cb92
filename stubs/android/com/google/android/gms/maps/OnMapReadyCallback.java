/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

/** Receives the map once {@link SupportMapFragment#getMapAsync} has it ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
