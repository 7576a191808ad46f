package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store filter: the label shown, its icon URL and the value sent back as filterBy.
 */
public class filterDataModel {

    @SerializedName("display")
    @Expose
    private String display;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("value")
    @Expose
    private String value;

    public String getDisplay() {
        return display;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }
}
