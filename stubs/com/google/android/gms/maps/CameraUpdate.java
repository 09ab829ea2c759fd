// Stand-in for Google Play services maps (not available here): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Moves the camera to a target, with a new zoom or (zoom null) the current one. */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
    }
}
