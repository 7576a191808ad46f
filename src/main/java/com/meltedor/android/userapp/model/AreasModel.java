package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of areas/getareas: the cities and districts the service delivers to. Status 0 means the
 * list is not usable.
 */
public class AreasModel {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Data")
    @Expose
    private ArrayList<AreasData> data;

    public int getStatus() {
        return status;
    }

    public ArrayList<AreasData> getData() {
        return data;
    }
}
