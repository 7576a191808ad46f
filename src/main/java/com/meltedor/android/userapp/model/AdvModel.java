/*
 * Wraps a response whose "Status" is a number and whose "Data" is parsed into a SlideShow.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdvModel implements Serializable {

    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("Data")
    @Expose
    private SlideShow data = new SlideShow();

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
    public SlideShow getData() {
        return data;
    }

    public void setData(SlideShow data) {
        this.data = data;
    }
}
