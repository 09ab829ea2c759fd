// Stand-in for Google Play services places (not available here): reads the result of a place picker.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * There is no place picker screen here, and the app starts none (it only reads a result for its
 * request code). {@link #getPlace} reads a result Intent that carries the place as two double
 * extras, {@link #EXTRA_LATITUDE} and {@link #EXTRA_LONGITUDE}; whoever answers that request code
 * puts them there.
 */
public final class PlacePicker {

    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.standin.LATITUDE";
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.standin.LONGITUDE";

    private PlacePicker() {
    }

    /** The place in {@code data}, or null when it carries none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
