/*
 * Gson-mapped snapshot of an order. It holds an amount, currency, id, status, authentication
 * status and category code, creation and update times, authorized, captured and refunded totals,
 * and a value transfer block. There is no logic; each field has only a getter and a setter. The
 * money values are boxed Long, so a key missing from the JSON leaves null rather than zero.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrderAuth {

    /**
     * Boxed Long: unboxing a null, as in long a = getAmount(), throws NullPointerException, so
     * check for null first. A fractional JSON value such as 12.5 makes Gson throw, because a Long
     * cannot hold a fraction.
     */
    private Long amount;
    /**
     * Separate from status; both are raw strings with no fixed set of values here.
     */
    private String authenticationStatus;
    /**
     * Date is mutable, and the getter returns this same instance rather than a copy.
     */
    private Date creationTime;
    /**
     * A plain string paired with amount; nothing ties the two together or checks the currency
     * code.
     */
    private String currency;
    private String id;
    private Date lastUpdatedTime;
    /**
     * Because it is a String, a code such as 0742 keeps its leading zero.
     */
    private String merchantCategoryCode;
    private String status;
    /**
     * The three totals are independent fields; nothing here derives one from another.
     */
    private Long totalAuthorizedAmount;
    private Long totalCapturedAmount;
    private Long totalRefundedAmount;
    /**
     * Nested object that holds only an account type string.
     */
    private ValueTransfer valueTransfer;

    /**
     * @return The amount
     */
    @SerializedName("amount")
    public Long getAmount() {
        return amount;
    }

    /**
     * @param amount The amount
     */
    @SerializedName("amount")
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    /**
     * @return The authenticationStatus
     */
    @SerializedName("authenticationStatus")
    public String getAuthenticationStatus() {
        return authenticationStatus;
    }

    /**
     * @param authenticationStatus The authenticationStatus
     */
    @SerializedName("authenticationStatus")
    public void setAuthenticationStatus(String authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    /**
     * @return The creationTime
     */
    @SerializedName("creationTime")
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * @param creationTime The creationTime
     */
    @SerializedName("creationTime")
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * @return The currency
     */
    @SerializedName("currency")
    public String getCurrency() {
        return currency;
    }

    /**
     * @param currency The currency
     */
    @SerializedName("currency")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return The iD
     */
    @SerializedName("id")
    public String getID() {
        return id;
    }

    /**
     * @param id The id
     */
    @SerializedName("id")
    public void setID(String id) {
        this.id = id;
    }

    /**
     * @return The lastUpdatedTime
     */
    @SerializedName("lastUpdatedTime")
    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    /**
     * @param lastUpdatedTime The lastUpdatedTime
     */
    @SerializedName("lastUpdatedTime")
    public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * @return The merchantCategoryCode
     */
    @SerializedName("merchantCategoryCode")
    public String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    /**
     * @param merchantCategoryCode The merchantCategoryCode
     */
    @SerializedName("merchantCategoryCode")
    public void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    /**
     * @return The status
     */
    @SerializedName("status")
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    @SerializedName("status")
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return The totalAuthorizedAmount
     */
    @SerializedName("totalAuthorizedAmount")
    public Long getTotalAuthorizedAmount() {
        return totalAuthorizedAmount;
    }

    /**
     * @param totalAuthorizedAmount The totalAuthorizedAmount
     */
    @SerializedName("totalAuthorizedAmount")
    public void setTotalAuthorizedAmount(Long totalAuthorizedAmount) {
        this.totalAuthorizedAmount = totalAuthorizedAmount;
    }

    /**
     * @return The totalCapturedAmount
     */
    @SerializedName("totalCapturedAmount")
    public Long getTotalCapturedAmount() {
        return totalCapturedAmount;
    }

    /**
     * @param totalCapturedAmount The totalCapturedAmount
     */
    @SerializedName("totalCapturedAmount")
    public void setTotalCapturedAmount(Long totalCapturedAmount) {
        this.totalCapturedAmount = totalCapturedAmount;
    }

    /**
     * @return The totalRefundedAmount
     */
    @SerializedName("totalRefundedAmount")
    public Long getTotalRefundedAmount() {
        return totalRefundedAmount;
    }

    /**
     * @param totalRefundedAmount The totalRefundedAmount
     */
    @SerializedName("totalRefundedAmount")
    public void setTotalRefundedAmount(Long totalRefundedAmount) {
        this.totalRefundedAmount = totalRefundedAmount;
    }

    /**
     * @return The valueTransfer
     */
    @SerializedName("valueTransfer")
    public ValueTransfer getValueTransfer() {
        return valueTransfer;
    }

    /**
     * @param valueTransfer The valueTransfer
     */
    @SerializedName("valueTransfer")
    public void setValueTransfer(ValueTransfer valueTransfer) {
        this.valueTransfer = valueTransfer;
    }


}
