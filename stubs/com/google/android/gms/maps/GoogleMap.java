// Stand-in for Google Play services maps (not available here): the map shown in a map view, without tiles.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map without a renderer: it keeps its camera (target and zoom), its markers and whether the
 * my-location layer is on, and shows them as text in its view. Camera moves take effect at once
 * (animateCamera does not animate).
 *
 * <p>Taps: a click on the map view reaches the OnMapClickListener. When the click came from a
 * touch, the LatLng is the touched point, projected from the camera (Web Mercator, 256 dp tiles,
 * the camera target at the view's centre); a click without a touch point (performClick) or on a
 * view not yet laid out gives the camera target.
 */
public class GoogleMap {

    /** Receives taps on the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float DEFAULT_ZOOM = 2f;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double TILE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final String STATE_KEY = "com.google.android.gms.maps.standin.camera";

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = DEFAULT_ZOOM;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    private FrameLayout view;
    private TextView label;
    private float[] pendingTouch;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        refresh();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        refresh();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Same as moveCamera: there is no animation. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    /** Turns the my-location layer on or off; turning it on needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        refresh();
    }

    private void applyCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        refresh();
    }

    // ---- view side, used by MapView and SupportMapFragment ----

    /** Shows this map in {@code mapView}: a text label of its state, and taps as map clicks. */
    void attach(FrameLayout mapView) {
        if (view == mapView) {
            return;
        }
        detach();
        view = mapView;
        label = new TextView(mapView.getContext());
        label.setGravity(Gravity.CENTER);
        label.setClickable(false);
        label.setFocusable(false);
        mapView.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        pendingTouch = new float[]{event.getX(), event.getY()};
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pendingTouch = null;
                        break;
                    default:
                        break;
                }
                // Let the view's own handling turn the touch into a click.
                return false;
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float[] touch = pendingTouch;
                pendingTouch = null;
                tap(touch);
            }
        });
        refresh();
    }

    void detach() {
        if (view != null) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
            view.setClickable(false);
            if (label != null) {
                view.removeView(label);
            }
        }
        view = null;
        label = null;
        pendingTouch = null;
    }

    void saveCamera(Bundle outState) {
        outState.putDoubleArray(STATE_KEY, new double[]{target.latitude, target.longitude, zoom});
    }

    void restoreCamera(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        double[] camera = savedState.getDoubleArray(STATE_KEY);
        if (camera != null && camera.length == 3) {
            target = new LatLng(camera[0], camera[1]);
            zoom = (float) camera[2];
            refresh();
        }
    }

    private void tap(float[] touch) {
        LatLng point = target;
        if (touch != null && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            point = project(touch[0] - view.getWidth() / 2f, touch[1] - view.getHeight() / 2f);
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** The point {@code dx}, {@code dy} pixels away from the camera target on screen. */
    private LatLng project(float dx, float dy) {
        double density = context.getResources().getDisplayMetrics().density;
        double worldSize = TILE_DP * density * Math.pow(2, zoom);
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, target.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        double centreX = (target.longitude + 180.0) / 360.0 * worldSize;
        double centreY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        double x = centreX + dx;
        double y = Math.max(0, Math.min(worldSize, centreY + dy));
        double lng = x / worldSize * 360.0 - 180.0;
        double latRad = Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize)));
        return new LatLng(Math.toDegrees(latRad), lng);
    }

    private void refresh() {
        if (label == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(String.format(Locale.US, "Map: %.5f, %.5f, zoom %.1f",
                target.latitude, target.longitude, zoom));
        if (myLocationEnabled) {
            text.append("\nMy location: on");
        }
        for (Marker marker : markers) {
            text.append('\n').append(marker.getTitle() != null ? marker.getTitle() : "Marker")
                    .append(String.format(Locale.US, " (%.5f, %.5f)",
                            marker.getPosition().latitude, marker.getPosition().longitude));
        }
        label.setText(text);
        view.setContentDescription(text);
    }
}
