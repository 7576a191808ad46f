/*
 * Wraps the single store Gson reads under Data; getData returns null when that key is missing, and
 * setData lets code wrap a store itself.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of vendors/{id}: one store under "Data".
 */
public class SuperMarketsResponseSingle {

    @SerializedName("Data")
    @Expose
    private SuperMarket data;

    public SuperMarket getData() {
        return data;
    }

    public void setData(SuperMarket data) {
        this.data = data;
    }
}
