package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of ads/slideshow; "Data" holds the slideShow list.
 */
public class SliderImageModelResponse {

    @SerializedName("Data")
    @Expose
    private SliderImageModelResponsesSlideShow data;

    public SliderImageModelResponsesSlideShow getData() {
        return data;
    }
}
