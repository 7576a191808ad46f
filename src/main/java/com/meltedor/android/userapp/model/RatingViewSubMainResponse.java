/*
 * Gson model for a vendor's review summary. It holds the order reviews under "order_reviews" plus
 * the overall rate, the review count and four averages (packaging, value for price, delivery time,
 * food quality). All of these summary values are kept as strings rather than numbers, so callers
 * must parse them before any arithmetic. The string fields start as empty strings, so an absent
 * key leaves "" rather than null. An explicit JSON null still overwrites them with null.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingViewSubMainResponse {
    /**
     * Has no default, unlike the string fields, so it stays null when "order_reviews" is missing
     * and callers must check before iterating.
     */
    @SerializedName("order_reviews")
    List<Rating_view> reviews;
    @SerializedName("total_vendor_rate_by_order")
    String totalVendorRate = "";
    @SerializedName("number_of_review")
    String numberOfReview = "";
    @SerializedName("averageOrderPackaging")
    String averageOrderPackaging = "";
    @SerializedName("averageValueForPrice")
    String averageValueForPrice = "";
    @SerializedName("averageDeliveryTime")
    String averageDeliveryTime = "";
    @SerializedName("averageFoodQuality")
    String averageFoodQuality = "";

    public String getNumberOfReview() {
        return numberOfReview;
    }

    public void setNumberOfReview(String numberOfReview) {
        this.numberOfReview = numberOfReview;
    }

    public String getAverageOrderPackaging() {
        return averageOrderPackaging;
    }

    public void setAverageOrderPackaging(String averageOrderPackaging) {
        this.averageOrderPackaging = averageOrderPackaging;
    }

    public String getAverageValueForPrice() {
        return averageValueForPrice;
    }

    public void setAverageValueForPrice(String averageValueForPrice) {
        this.averageValueForPrice = averageValueForPrice;
    }

    public String getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    public void setAverageDeliveryTime(String averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    public String getAverageFoodQuality() {
        return averageFoodQuality;
    }

    public void setAverageFoodQuality(String averageFoodQuality) {
        this.averageFoodQuality = averageFoodQuality;
    }



    public List<Rating_view> getReviews() {
        return reviews;
    }

    public void setReviews(List<Rating_view> reviews) {
        this.reviews = reviews;
    }


    public String getTotalVendorRate() {
        return totalVendorRate;
    }

    public void setTotalVendorRate(String totalVendorRate) {
        this.totalVendorRate = totalVendorRate;
    }
}
