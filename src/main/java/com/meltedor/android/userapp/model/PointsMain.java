/*
 * Gson model for a response whose "Data" key holds an array of Points entries; the list stays null
 * when the key is absent.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PointsMain {


    @SerializedName("Data")
    @Expose
    private ArrayList<Points> Data  ;


    public ArrayList<Points> getData() {
        return Data;
    }

    public void setData(ArrayList<Points> data) {
        Data = data;
    }
}
