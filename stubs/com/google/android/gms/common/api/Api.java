// Stand-in for Google Play services (not available here): names an API a client can use.
package com.google.android.gms.common.api;

/** An API a GoogleApiClient is built with, such as LocationServices.API. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
