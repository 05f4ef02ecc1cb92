/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps.model;

/** A marker on the map, made by {@code GoogleMap.addMarker} from its {@link MarkerOptions}. */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
