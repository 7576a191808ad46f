/*
 * Carries "fav_markets" as one string rather than a list; read from JSON without that key, the
 * field stays null.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class request_market_fav {


    @SerializedName("fav_markets")
    @Expose
    private String fav_markets;

    public String getFav_markets() {
        return fav_markets;
    }

    public void setFav_markets(String fav_markets) {
        this.fav_markets = fav_markets;
    }
}
