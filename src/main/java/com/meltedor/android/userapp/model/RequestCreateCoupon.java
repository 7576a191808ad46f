/*
 * Carries one coupon in both directions with Gson: setters fill it for a create request, and
 * parsing fills it for a reply or a list item. The boxed Integer and Boolean fields stay null, and
 * so are left out of the body, until their setters are called; those setters take primitives, so
 * once a value is set it cannot be cleared back to null.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A coupon: the body and reply of POST coupons and the items of GET coupons. The meta list starts
 * empty because callers add to it without setting it.
 */
public class RequestCreateCoupon {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("discount_type")
    @Expose
    private String discount_type;
    @SerializedName("usage_limit")
    @Expose
    private Integer usage_limit;
    @SerializedName("exclude_sale_items")
    @Expose
    private Boolean exclude_sale_items;
    @SerializedName("individual_use")
    @Expose
    private Boolean individual_use;
    /**
     * getMeta_data() returns this object itself, so entries added through it are what Gson writes;
     * an empty list goes out as [].
     */
    @SerializedName("meta_data")
    @Expose
    private List<SmallMetaDatum> meta_data = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setUsage_limit(int usage_limit) {
        this.usage_limit = usage_limit;
    }

    public Boolean getExclude_sale_items() {
        return exclude_sale_items;
    }

    public void setExclude_sale_items(boolean exclude_sale_items) {
        this.exclude_sale_items = exclude_sale_items;
    }

    public void setIndividual_use(boolean individual_use) {
        this.individual_use = individual_use;
    }

    public List<SmallMetaDatum> getMeta_data() {
        return meta_data;
    }
}
