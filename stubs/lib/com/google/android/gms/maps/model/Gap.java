// Stand-in for Google Maps (play-services-maps): Gap.
package com.google.android.gms.maps.model;

/** A gap in a stroke pattern, length in pixels. */
public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
