// Stand-in for Google Play services location (not available here): the fused location provider.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Gives the device's last known location through a connected client. */
public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}
