// Stand-in for Google Maps (play-services-maps): Polygon.
package com.google.android.gms.maps.model;

/** A filled shape placed on a map; nothing is drawn. */
public final class Polygon {
}
