// Stand-in for Google Maps (play-services-maps): Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line placed on a map. */
public final class Polyline {
    private final List<LatLng> points;
    private List<PatternItem> pattern;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }
}
