// Stand-in for Google Maps (play-services-maps): PolylineOptions.
package com.google.android.gms.maps.model;

/** What a line is to be: its points and stroke; nothing is drawn, so none of it is kept. */
public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        return this;
    }
}
