// Stand-in for Google Play services places (not available here): a chosen place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place: where it is. */
public interface Place {

    LatLng getLatLng();
}
