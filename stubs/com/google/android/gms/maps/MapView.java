// Stand-in for Google Play services maps (not available here): a view that shows a map, without tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view standing for a map: it shows its GoogleMap's state as text and turns taps into map
 * clicks (see {@link GoogleMap}). As with the real view, the activity forwards its lifecycle;
 * getMapAsync answers on the main thread once onCreate has been called, and stops answering after
 * onDestroy. onSaveInstanceState/onCreate carry the camera across recreation.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean created;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(context);
        map.attach(this);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
        map.attach(this);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(context);
        map.attach(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        destroyed = false;
        map.restoreCamera(savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        if (created) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        map.saveCamera(outState);
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
