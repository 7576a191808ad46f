/*
 * Holds one order rating as strings: four star scores (packaging, value for price, delivery time,
 * food quality), a comment for each, an overall comment, the order and customer ids, and the time
 * and date of submission. OrderRating.fillRatingModel sets every field on each tap, and its
 * apiCall reads each field back through its getter as a separate request argument. Each
 * @SerializedName gives the JSON key Gson uses, here the same as the field name, so renaming a
 * field keeps the key.
 */
package com.meltedor.android.userapp.ui.activity.Rating;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingModel implements Serializable {
    /**
     * Star scores are float text such as "4.0" or "3.5", never whole-number text like "4".
     */
    @SerializedName("order_packaging")
    String order_packaging;

    @SerializedName("value_for_price")
    String value_for_price;

    @SerializedName("delivery_time")
    String delivery_time;

    @SerializedName("food_quality")
    String food_quality;

    @SerializedName("order_packaging_comment")
    String order_packaging_comment;

    @SerializedName("value_for_price_comment")
    String value_for_price_comment;

    @SerializedName("delivery_time_comment")
    String delivery_time_comment;

    @SerializedName("food_quality_comment")
    String food_quality_comment;

    @SerializedName("order_comment")
    String order_comment;

    /**
     * Ids are stored as text, produced by calling toString on the numeric ids.
     */
    @SerializedName("order_id")
    String order_id;

    @SerializedName("customer")
    String customer;

    /**
     * Hour and minute in 24-hour HH:mm form.
     */
    @SerializedName("time")
    String time;

    /**
     * Year-month-day in yyyy-MM-dd form, written with the English locale.
     */
    @SerializedName("date")
    String date;

    public String getOrder_packaging() {
        return order_packaging;
    }

    public void setOrder_packaging(String order_packaging) {
        this.order_packaging = order_packaging;
    }

    public String getValue_for_price() {
        return value_for_price;
    }

    public void setValue_for_price(String value_for_price) {
        this.value_for_price = value_for_price;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public String getFood_quality() {
        return food_quality;
    }

    public void setFood_quality(String food_quality) {
        this.food_quality = food_quality;
    }

    public String getOrder_packaging_comment() {
        return order_packaging_comment;
    }

    public void setOrder_packaging_comment(String order_packaging_comment) {
        this.order_packaging_comment = order_packaging_comment;
    }

    public String getValue_for_price_comment() {
        return value_for_price_comment;
    }

    public void setValue_for_price_comment(String value_for_price_comment) {
        this.value_for_price_comment = value_for_price_comment;
    }

    public String getDelivery_time_comment() {
        return delivery_time_comment;
    }

    public void setDelivery_time_comment(String delivery_time_comment) {
        this.delivery_time_comment = delivery_time_comment;
    }

    public String getFood_quality_comment() {
        return food_quality_comment;
    }

    public void setFood_quality_comment(String food_quality_comment) {
        this.food_quality_comment = food_quality_comment;
    }

    public String getOrder_comment() {
        return order_comment;
    }

    public void setOrder_comment(String order_comment) {
        this.order_comment = order_comment;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
