// Stand-in for Google Maps (play-services-maps): Dash.
package com.google.android.gms.maps.model;

/** A dash in a stroke pattern, length in pixels. */
public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = length;
    }
}
