package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A store's product category with its sub-categories. Serializable, as screens pass it in Intents
 * and Bundles.
 */
public class Category implements Serializable {

    @SerializedName("cat_id")
    @Expose
    private Integer catID;
    @SerializedName("cat_name")
    @Expose
    private String catName;
    @SerializedName("cat_image")
    @Expose
    private String catImage;
    /**
     * Published products of this category, children included; categories at 0 are hidden.
     */
    @SerializedName("no_of_products")
    @Expose
    private int noOfProducts;
    @SerializedName("sub_categories")
    @Expose
    private List<Category> subCategories;

    public Integer getCatID() {
        return catID;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatImage() {
        return catImage;
    }

    public int getNoOfProducts() {
        return noOfProducts;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        this.subCategories = subCategories;
    }
}
