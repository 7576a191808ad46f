/*
 * Order data returned inside InitAuthResponse: identifiers, currency, status strings, creation and
 * update times, and running totals for the authorized, captured and refunded amounts. Gson fills
 * the fields by name, and each name matches its annotated key. The getters and setters only read
 * or replace values. Nothing here checks the totals against one another or ties them to the
 * currency.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Order {
    /**
     * Status values stay as raw strings, so an exact, case-sensitive comparison is needed to
     * branch on them.
     */
    private String authenticationStatus;
    /**
     * Like the response timestamps, these two Dates depend on the date format of the parsing Gson
     * instance.
     */
    private Date creationTime;
    /**
     * The currency is kept apart from the amounts, which are bare numbers; callers pair them when
     * displaying.
     */
    private String currency;
    private String id;
    private Date lastUpdatedTime;
    private String merchantCategoryCode;
    private String status;
    /**
     * These are boxed Doubles, so an amount with a fraction such as 10.5 parses. A missing amount
     * is null, and unboxing it to double throws NullPointerException.
     */
    private Double totalAuthorizedAmount;
    private Double totalCapturedAmount;
    private Double totalRefundedAmount;


    @SerializedName("authenticationStatus")
    public String getAuthenticationStatus() {
        return authenticationStatus;
    }

    @SerializedName("authenticationStatus")
    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    @SerializedName("creationTime")
    public Date getCreationTime() {
        return creationTime;
    }

    @SerializedName("creationTime")
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    @SerializedName("currency")
    public String getCurrency() {
        return currency;
    }

    @SerializedName("currency")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The accessors spell ID in capitals while the field and key stay lowercase id. Gson goes by
     * the field, so renaming these methods does not change the JSON.
     */
    @SerializedName("id")
    public String getID() {
        return id;
    }

    @SerializedName("id")
    public void setID(String id) {
        this.id = id;
    }

    @SerializedName("lastUpdatedTime")
    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    @SerializedName("lastUpdatedTime")
    public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    @SerializedName("merchantCategoryCode")
    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    @SerializedName("merchantCategoryCode")
    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    @SerializedName("status")
    public String getStatus() {
        return status;
    }

    @SerializedName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Double is binary floating point, so adding amounts such as 0.1 and 0.2 gives
     * 0.30000000000000004. Round when comparing or displaying totals.
     */
    @SerializedName("totalAuthorizedAmount")
    public Double getTotalAuthorizedAmount() {
        return totalAuthorizedAmount;
    }

    @SerializedName("totalAuthorizedAmount")
    public void setTotalAuthorizedAmount(Double totalAuthorizedAmount) {
        this.totalAuthorizedAmount = totalAuthorizedAmount;
    }

    @SerializedName("totalCapturedAmount")
    public Double getTotalCapturedAmount() {
        return totalCapturedAmount;
    }

    @SerializedName("totalCapturedAmount")
    public void setTotalCapturedAmount(Double totalCapturedAmount) {
        this.totalCapturedAmount = totalCapturedAmount;
    }

    @SerializedName("totalRefundedAmount")
    public Double getTotalRefundedAmount() {
        return totalRefundedAmount;
    }

    @SerializedName("totalRefundedAmount")
    public void setTotalRefundedAmount(Double totalRefundedAmount) {
        this.totalRefundedAmount = totalRefundedAmount;
    }
}
