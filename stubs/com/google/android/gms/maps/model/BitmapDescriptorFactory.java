// Stand-in for Google Play services maps (not available here): makes marker images.
package com.google.android.gms.maps.model;

/** Makes {@link BitmapDescriptor}s. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A marker image drawn from the app's drawable resource {@code resourceId}. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
