package com.meltedor.android.userapp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's Geocoder (a phone asks Google's servers): every point is answered as Port Said, Al Sharq, the seeded
 * area, in the Geocoder's language.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private Locale locale = Locale.US;

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
        this.locale = locale;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        boolean ar = locale.getLanguage().equals("ar");
        Address address = new Address(locale);
        address.setAdminArea(ar ? "بورسعيد" : "Port Said");
        address.setSubAdminArea(ar ? "الشرق" : "Al Sharq");
        address.setAddressLine(0, ar ? "شارع الجمهورية، الشرق، بورسعيد" : "El Gomhoreya St, Al Sharq, Port Said");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
