// Stand-in for Google Maps (play-services-maps): PatternItem.
package com.google.android.gms.maps.model;

/** One element of a line's stroke pattern. */
public class PatternItem {
    PatternItem() {
    }
}
