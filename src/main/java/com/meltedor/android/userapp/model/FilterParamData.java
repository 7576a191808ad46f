package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of vendors/filter_attributes: the store filters a user can pick. Status is text, "1" when
 * the list is usable.
 */
public class FilterParamData {

    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Data")
    @Expose
    private List<filterDataModel> data;

    public String getStatus() {
        return status;
    }

    public List<filterDataModel> getData() {
        return data;
    }
}
