// Stand-in for Google Maps (play-services-maps): Dot.
package com.google.android.gms.maps.model;

/** A dot in a stroke pattern. */
public final class Dot extends PatternItem {
}
