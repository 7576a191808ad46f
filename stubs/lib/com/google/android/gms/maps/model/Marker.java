// Stand-in for Google Maps (play-services-maps): Marker.
package com.google.android.gms.maps.model;

/** A marker placed on a map, with the options' values at the time it was added. */
public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The map the marker is on opens the window; a marker on no map has none. */
    public void showInfoWindow() {
    }
}
