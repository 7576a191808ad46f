/*
 * Gson fills the three address parts from their snake_case keys, and the getters only read them;
 * any part missing from the reply stays null, so code joining them into one line has to check
 * each.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store's street address. Serializable because stores travel in Bundles.
 */
public class MarketAddress implements Serializable {

    @SerializedName("street_1")
    @Expose
    private String street1;
    @SerializedName("street_2")
    @Expose
    private String street2;
    @SerializedName("city")
    @Expose
    private String city;

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }
}
