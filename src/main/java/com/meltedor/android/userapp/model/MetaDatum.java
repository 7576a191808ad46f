package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One customer meta entry. Its value is always a list of strings (for example the saved addresses
 * or the rated order ids).
 */
public class MetaDatum {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private ArrayList<String> value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }
}
