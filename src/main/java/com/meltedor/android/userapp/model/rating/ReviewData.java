/*
 * Holds a review summary for one store id: a review count, a total rate, four fields named as
 * per-category averages, and the list of OrderReview entries. Every figure is kept as a String, so
 * callers must parse it and handle null or non-numeric text. Both this class and OrderReview are
 * Serializable, so the whole structure can pass through Java serialization.
 */
package com.meltedor.android.userapp.model.rating;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReviewData implements Serializable {
    private String storeID;
    private String numberOfReview;
    private String totalVendorRateByOrder;
    private String averageOrderPackaging;
    private String averageValueForPrice;
    private String averageDeliveryTime;
    private String averageFoodQuality;
    /**
     * Stays null until it is set, with no empty-list default.
     */
    private List<OrderReview> orderReviews;

    /**
     * Leaves every field null.
     */
    public ReviewData() {
    }

    /**
     * SerializedName sits on each getter and setter pair rather than on the fields, and both
     * methods of a pair name the same key. Keys mix snake_case and camelCase, as with "store_id"
     * against "averageFoodQuality", so any new key must match the JSON's exact spelling.
     */
    @SerializedName("store_id")
    public String getStoreID() {
        return storeID;
    }

    @SerializedName("store_id")
    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    @SerializedName("number_of_review")
    public String getNumberOfReview() {
        return numberOfReview;
    }

    @SerializedName("number_of_review")
    public void setNumberOfReview(String numberOfReview) {
        this.numberOfReview = numberOfReview;
    }

    /**
     * Named as a total but stored as text like the other fields, and no sum is computed here.
     */
    @SerializedName("total_vendor_rate_by_order")
    public String getTotalVendorRateByOrder() {
        return totalVendorRateByOrder;
    }

    @SerializedName("total_vendor_rate_by_order")
    public void setTotalVendorRateByOrder(String totalVendorRateByOrder) {
        this.totalVendorRateByOrder = totalVendorRateByOrder;
    }

    @SerializedName("averageOrderPackaging")
    public String getAverageOrderPackaging() {
        return averageOrderPackaging;
    }

    @SerializedName("averageOrderPackaging")
    public void setAverageOrderPackaging(String averageOrderPackaging) {
        this.averageOrderPackaging = averageOrderPackaging;
    }

    @SerializedName("averageValueForPrice")
    public String getAverageValueForPrice() {
        return averageValueForPrice;
    }

    @SerializedName("averageValueForPrice")
    public void setAverageValueForPrice(String averageValueForPrice) {
        this.averageValueForPrice = averageValueForPrice;
    }

    @SerializedName("averageDeliveryTime")
    public String getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    @SerializedName("averageDeliveryTime")
    public void setAverageDeliveryTime(String averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    @SerializedName("averageFoodQuality")
    public String getAverageFoodQuality() {
        return averageFoodQuality;
    }

    @SerializedName("averageFoodQuality")
    public void setAverageFoodQuality(String averageFoodQuality) {
        this.averageFoodQuality = averageFoodQuality;
    }

    @SerializedName("order_reviews")
    public List<OrderReview> getOrderReviews() {
        return orderReviews;
    }

    @SerializedName("order_reviews")
    public void setOrderReviews(List<OrderReview> orderReviews) {
        this.orderReviews = orderReviews;
    }
}
