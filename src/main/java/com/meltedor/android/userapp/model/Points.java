/*
 * Gson model for one entry carrying an integer "points" value; a missing key leaves it at 0.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Points {
    @SerializedName("points")
    @Expose
    private int Points ;

    public int getPoints() {
        return Points;
    }

    public void setPoints(int points) {
        Points = points;
    }
}
