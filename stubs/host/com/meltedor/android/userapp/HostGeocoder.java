/*
 * Stand-in, for the start command and the tests, for the phone's Geocoder (which asks Google's servers): a
 * Robolectric shadow that answers a point from the replacement server's seeded areas (stubs/server/store-data.json,
 * or the file named by system property stub.data): the city and district whose bounds hold the point.
 */
package com.meltedor.android.userapp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's Geocoder: a point inside a seeded district (its area_bounds entry: south, west, north, east) is named
 * by that district and its city, in the address-line shape a phone's geocoder gives (street, district, city,
 * country); any other point only by the country. Names are in the Geocoder's language (Arabic or English).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private Locale locale = Locale.US;

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
        this.locale = locale;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        String lang = locale.getLanguage().equals("ar") ? "ar" : "en", sep = lang.equals("ar") ? "، " : ", ";
        JsonObject data = new JsonParser().parse(Files.readString(Path.of(System.getProperty("stub.data", "stubs/server/store-data.json")))).getAsJsonObject();
        Address address = new Address(locale);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject city = e.getAsJsonObject();
            address.setCountryName(city.get("country_" + lang).getAsString());
            JsonArray bounds = city.getAsJsonArray("area_bounds");
            for (int n = 0; n < bounds.size(); n++) {
                JsonArray b = bounds.get(n).getAsJsonArray();
                if (latitude < b.get(0).getAsDouble() || longitude < b.get(1).getAsDouble() || latitude > b.get(2).getAsDouble() || longitude > b.get(3).getAsDouble()) continue;
                address.setAdminArea(city.get("city_" + lang).getAsString());
                address.setSubAdminArea(city.getAsJsonArray("area_" + lang).get(n).getAsString());
                address.setAddressLine(0, String.join(sep, lang.equals("ar") ? "شارع الجمهورية" : "El Gomhoreya St",
                        address.getSubAdminArea(), address.getAdminArea(), address.getCountryName()));
                return Collections.singletonList(address);
            }
        }
        address.setAddressLine(0, address.getCountryName());
        return Collections.singletonList(address);
    }
}
