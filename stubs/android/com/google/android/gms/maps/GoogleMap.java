/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map without tiles: it remembers its type, markers, camera and settings, and tells the
 * {@link SupportMapFragment} that shows it whenever one of them changes.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Runnable changeListener;

    GoogleMap() {
    }

    /** Called by the fragment so that its view is refreshed after each change. */
    void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    /** The markers added so far, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        changed();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Plain text description of the map, as shown by the fragment's view. */
    String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Map (").append(typeName(mapType)).append(")\n");
        sb.append("Camera: ").append(cameraPosition.target.latitude).append(", ")
                .append(cameraPosition.target.longitude).append(" zoom ").append(cameraPosition.zoom);
        for (Marker marker : markers) {
            sb.append('\n').append("Marker: ");
            if (marker.getTitle() != null) {
                sb.append(marker.getTitle()).append(' ');
            }
            LatLng p = marker.getPosition();
            if (p != null) {
                sb.append('(').append(p.latitude).append(", ").append(p.longitude).append(')');
            }
        }
        return sb.toString();
    }

    private static String typeName(int type) {
        switch (type) {
            case MAP_TYPE_NONE: return "none";
            case MAP_TYPE_NORMAL: return "normal";
            case MAP_TYPE_SATELLITE: return "satellite";
            case MAP_TYPE_TERRAIN: return "terrain";
            case MAP_TYPE_HYBRID: return "hybrid";
            default: return "type " + type;
        }
    }
}
