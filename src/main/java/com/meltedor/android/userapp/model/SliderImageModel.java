package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One home slideshow image. Type says what a tap does ("Product ID", "User ID", "External Link",
 * "User OnSale Products", "Store Cat") and action holds the product id, store id or URL for it.
 */
public class SliderImageModel {

    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("action")
    @Expose
    private String action;
    /**
     * The store category value a "Store Cat" slide selects.
     */
    @SerializedName("category_id")
    @Expose
    private String category_id;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getCategory_id() {
        return category_id;
    }
}
