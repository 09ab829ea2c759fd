// Stand-in for Google Play services maps (not available here): a marker on the map.
package com.google.android.gms.maps.model;

/** A marker that a GoogleMap holds: its position, title and image, fixed when it was added. */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker from the options given; the position must be set. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return (title != null ? title : "marker") + " at " + position.latitude + ", " + position.longitude
                + (icon != null ? " (" + icon + ")" : "");
    }
}
