package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of areas/category: the store categories offered at a location. Status 1 means the place
 * is served; the list is mutable, as callers insert an "all" entry at its head.
 */
public class AreaResponse {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Data")
    @Expose
    private List<display_value_item> data;

    public int getStatus() {
        return status;
    }

    public List<display_value_item> getData() {
        return data;
    }
}
