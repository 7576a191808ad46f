package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of supermarket/{id}/categories: the store's category tree under "Data".
 */
public class CategoriesResponse {

    @SerializedName("Data")
    @Expose
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
