package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product image. Serializable because products travel in Intents.
 */
public class Image implements Serializable {

    @SerializedName("src")
    @Expose
    private String src;

    public String getSrc() {
        return src;
    }
}
