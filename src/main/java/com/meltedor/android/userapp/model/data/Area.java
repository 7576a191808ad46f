package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A state in the state picker with the districts (display/value pairs) it contains.
 */
public class Area {

    @SerializedName("area")
    @Expose
    private List<display_value_item> area;

    public List<display_value_item> getArea() {
        return area;
    }
}
