// Stand-in for Google Play services maps (not available here): told when a map can be used.
package com.google.android.gms.maps;

/** Receives the GoogleMap of a map view, on the main thread, once it can be used. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
