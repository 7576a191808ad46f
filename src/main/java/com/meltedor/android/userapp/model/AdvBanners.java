/*
 * Holds one advertising banner, read from JSON by Gson, with every value kept as a String. Each
 * field maps to the JSON key in its SerializedName, so the Java names can change freely while the
 * keys must stay. Being Serializable, a banner can be placed in a Bundle or Intent extra as a
 * whole.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdvBanners implements Serializable {

    /**
     * Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation; every
     * field here carries it, so all of them are read and written either way.
     */
    @SerializedName("adv_id")
    @Expose
    private String adv_id;
    @SerializedName("image_url")
    @Expose
    private String image_url;

    @SerializedName("market_id")
    @Expose
    private String market_id;

    @SerializedName("product_id")
    @Expose
    private String product_id;


    /**
     * The JSON key is spelled "catogry_id" while the field is category_id; the annotation must
     * keep the key's spelling or the value is never filled.
     */
    @SerializedName("catogry_id")
    @Expose
    private String category_id;


    @SerializedName("coupon")
    @Expose
    private String coupon;

    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getMarket_id() {
        return market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }
}
