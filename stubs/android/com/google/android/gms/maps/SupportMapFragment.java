/*
 * Small stand-in for the Google Maps Android API (play-services-maps), written for this project:
 * only what the app calls, with a map that keeps its markers and camera instead of drawing tiles.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing a {@link GoogleMap} as plain text (map type, camera, and one line per marker
 * with its title and position), refreshed whenever the map changes. It can be placed with a
 * {@code <fragment android:name="com.google.android.gms.maps.SupportMapFragment"/>} tag.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;

    public SupportMapFragment() {
        map.setChangeListener(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        refresh();
        if (!pending.isEmpty()) {
            postDelivery();
        }
        return textView;
    }

    @Override
    public void onDestroyView() {
        textView = null;
        super.onDestroyView();
    }

    /**
     * Hands the map to {@code callback} on the main thread, after the current call has returned
     * (as the real map does once it is ready). If the fragment has no view yet, this happens once
     * its view is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (textView != null) {
            postDelivery();
        }
    }

    private void postDelivery() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (textView == null) {
                    return; // view gone again: delivered when it is next created
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    private void refresh() {
        if (textView != null) {
            textView.setText(map.describe());
        }
    }
}
