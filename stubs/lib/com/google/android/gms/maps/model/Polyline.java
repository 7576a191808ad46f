// Stand-in for Google Maps (play-services-maps): Polyline.
package com.google.android.gms.maps.model;

import java.util.List;

/** A line placed on a map; nothing is drawn, so its pattern is not kept. */
public final class Polyline {
    public void setPattern(List<PatternItem> pattern) {
    }
}
