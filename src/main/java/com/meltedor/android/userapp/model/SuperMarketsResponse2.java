package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.model.data.SuperMarket;

import java.util.List;

/**
 * Reply of the stores map request: a flat list of stores under "Data".
 */
public class SuperMarketsResponse2 {

    @SerializedName("Data")
    @Expose
    private List<SuperMarket> data;

    public List<SuperMarket> getData() {
        return data;
    }
}
