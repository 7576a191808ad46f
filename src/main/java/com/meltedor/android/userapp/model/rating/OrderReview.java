/*
 * Holds one customer's review of one order: ids, customer name, date, time, an average rate and a
 * comment. All of these are Strings, with no parsing or validation. ReviewData keeps a list of
 * these objects, and since both classes are Serializable they can pass together through Java
 * serialization.
 */
package com.meltedor.android.userapp.model.rating;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and
 * changing the fields changes it.
 */
public class OrderReview implements Serializable {
    private String orderID;
    private String customerID;
    private String customerName;
    /**
     * Date and time are separate strings, and nothing in this class combines or parses them.
     */
    private String reviewDate;
    private String reviewTime;
    /**
     * Held as text such as "4.5", so a caller that compares or sorts rates must convert it first.
     */
    private String averageRate;
    private String orderComment;

    /**
     * Leaves every field null, and each field is filled only through its own setter.
     */
    public OrderReview() {
    }

    @SerializedName("order_id")
    public String getOrderID() {
        return orderID;
    }

    @SerializedName("order_id")
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    @SerializedName("customer_id")
    public String getCustomerID() {
        return customerID;
    }

    @SerializedName("customer_id")
    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    @SerializedName("customer_name")
    public String getCustomerName() {
        return customerName;
    }

    @SerializedName("customer_name")
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    @SerializedName("review_date")
    public String getReviewDate() {
        return reviewDate;
    }

    @SerializedName("review_date")
    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    @SerializedName("review_time")
    public String getReviewTime() {
        return reviewTime;
    }

    @SerializedName("review_time")
    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    @SerializedName("average_rate")
    public String getAverageRate() {
        return averageRate;
    }

    @SerializedName("average_rate")
    public void setAverageRate(String averageRate) {
        this.averageRate = averageRate;
    }

    @SerializedName("order_comment")
    public String getOrderComment() {
        return orderComment;
    }

    @SerializedName("order_comment")
    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }
}
