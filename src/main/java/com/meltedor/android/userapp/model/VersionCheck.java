package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of areas/getSetting: the app settings (current version, closed flag) under "Data".
 */
public class VersionCheck {

    @SerializedName("Data")
    @Expose
    private VersionData data;

    public VersionData getData() {
        return data;
    }
}
