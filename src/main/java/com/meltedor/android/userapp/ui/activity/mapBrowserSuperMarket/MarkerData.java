package com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket;

import com.google.android.gms.maps.model.LatLng;

/**
 * One store marker of the map browser: its position, title and snippet text.
 */
public class MarkerData {
    public final LatLng latLng;
    public final String title;
    public final String snippet;

    public MarkerData(LatLng latLng, String title, String snippet) {
        this.latLng = latLng;
        this.title = title;
        this.snippet = snippet;
    }
}
