package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the store list and store search requests; "Data" holds the stores and the chains.
 */
public class SuperMarketsResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Data")
    @Expose
    private SuperMarketsResponseMain data;

    public int getStatus() {
        return status;
    }

    public SuperMarketsResponseMain getData() {
        return data;
    }
}
