// Stand-in for Google Maps (play-services-maps): UiSettings.
package com.google.android.gms.maps;

/** The map's control switches; the stand-in draws no controls, so only the my-location button state is kept. */
public final class UiSettings {
    private boolean myLocationButton = true;

    UiSettings() {
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
