// Stand-in for Google Play services location (not available here): the location API entry point.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The location API. {@link #FusedLocationApi} hands on to the platform LocationManager: the last
 * known GPS location, else the last known network location, else null. Without a location
 * permission the platform's SecurityException comes through, as with the real provider.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.hasApi(API)) {
                throw new IllegalArgumentException("GoogleApiClient is not configured to use LocationServices.API");
            }
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager manager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            }
            return location;
        }
    };

    private LocationServices() {
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException noSuchProvider) {
            return null;
        }
    }
}
