package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A label shown to the user with the value sent to the server for it, plus an icon URL (for
 * example a store category).
 */
public class display_value_item {

    @SerializedName("display")
    @Expose
    private String display;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("icon_inside")
    @Expose
    private String icon_inside;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon_inside() {
        return icon_inside;
    }
}
