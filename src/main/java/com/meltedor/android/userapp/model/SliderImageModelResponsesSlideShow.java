/*
 * Maps the same "slideShow" key as SlideShow, but to SliderImageModel items in a field named Data;
 * the list is null when the key is missing.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SliderImageModelResponsesSlideShow {

    @SerializedName("slideShow")
    @Expose
    private ArrayList<SliderImageModel> Data;

    public ArrayList<SliderImageModel> getData() {
        return Data;
    }

    public void setData(ArrayList<SliderImageModel> data) {
        Data = data;
    }
}
