// Stand-in for Google Play services maps (not available here): a marker image.
package com.google.android.gms.maps.model;

/** The image of a marker: a drawable resource of the app. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
