package com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

/**
 * Asks the platform LocationManager for one location fix, from GPS when it is on and otherwise
 * from the network provider. The callback runs once on the main thread. With no enabled provider
 * or no location permission nothing is reported.
 */
public class SingleShotLocationProvider {

    /**
     * Receives the single fix; it may look the place up (Geocoder), which can fail with an IOException.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location) throws IOException;
    }

    /**
     * Latitude and longitude of a fix, in degrees.
     */
    public static class GPSCoordinates {
        public float latitude;
        public float longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = (float) latitude;
            this.longitude = (float) longitude;
        }
    }

    public static void requestCurrentLocation(Context context, LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            Log.e("SingleShotLocation", "no location provider enabled");
            return;
        }
        try {
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
                    } catch (IOException e) {
                        Log.e("SingleShotLocation", "address lookup failed", e);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e("SingleShotLocation", "location permission missing", e);
        }
    }
}
