/*
 * Gson-mapped, Serializable record of a gateway reply. It holds two timestamps, a merchant, an
 * order, a transaction, an authentication block from the initiateAuth package, a response with
 * gateway code and recommendation, a result string, a device, a customer, a version and a source
 * of funds. Each member is a plain field with a getter and setter and no logic or checks. Gson
 * fills the private fields by name, so only authentication has a field-level key. Any field whose
 * key is missing from the JSON stays null.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Authentication;

import java.io.Serializable;
import java.util.Date;

public class AuthenticationResponse implements Serializable {

    /**
     * java.util.Date values; how their text is parsed depends on the Gson instance that reads this
     * class, not on anything here.
     */
    private Date timeOfLastUpdate;
    private Date timeOfRecord;
    /**
     * Kept as a plain string, not a nested object.
     */
    private String merchant;
    private Order order;
    private Transaction transaction;
    /**
     * This type comes from the initiateAuth package, so changes there also change the shape of
     * this reply.
     */
    @SerializedName("authentication")
    private Authentication authentication;
    /**
     * ResponseAuthPayerData holds gatewayCode and gatewayRecommendation as raw strings.
     */
    private ResponseAuthPayerData response;
    /**
     * Raw string with no enum or check limiting its values, so comparisons must match the received
     * text exactly.
     */
    private String result;
    /**
     * Reply-side device type with only browser and ipAddress, unlike the request-side Device,
     * which also carries browser details.
     */
    private DeviceAuthPayerData device;
    /**
     * CustomerAuthPayerData holds email, first name and last name as strings.
     */
    private CustomerAuthPayerData customer;
    private String version;
    private SourceOfFundsAuthPayerData sourceOfFunds;

    /**
     * @return The authentication
     */
    @SerializedName("authentication")
    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * @param authentication The authentication
     */
    @SerializedName("authentication")
    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    /**
     * @return The customer
     */
    @SerializedName("customer")
    public CustomerAuthPayerData getCustomer() {
        return customer;
    }

    /**
     * @param customer The customer
     */
    @SerializedName("customer")
    public void setCustomer(CustomerAuthPayerData customer) {
        this.customer = customer;
    }

    /**
     * @return The device
     */
    @SerializedName("device")
    public DeviceAuthPayerData getDevice() {
        return device;
    }

    /**
     * @param device The device
     */
    @SerializedName("device")
    public void setDevice(DeviceAuthPayerData device) {
        this.device = device;
    }

    /**
     * @return The merchant
     */
    @SerializedName("merchant")
    public String getMerchant() {
        return merchant;
    }

    /**
     * @param merchant The merchant
     */
    @SerializedName("merchant")
    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
     * @return The order
     */
    @SerializedName("order")
    public Order getOrder() {
        return order;
    }

    /**
     * @param order The order
     */
    @SerializedName("order")
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * @return The response
     */
    @SerializedName("response")
    public ResponseAuthPayerData getResponse() {
        return response;
    }

    /**
     * @param response The response
     */
    @SerializedName("response")
    public void setResponse(ResponseAuthPayerData response) {
        this.response = response;
    }

    /**
     * @return The result
     */
    @SerializedName("result")
    public String getResult() {
        return result;
    }

    /**
     * @param result The result
     */
    @SerializedName("result")
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * @return The sourceOfFunds
     */
    @SerializedName("sourceOfFunds")
    public SourceOfFundsAuthPayerData getSourceOfFunds() {
        return sourceOfFunds;
    }

    /**
     * @param sourceOfFunds The sourceOfFunds
     */
    @SerializedName("sourceOfFunds")
    public void setSourceOfFunds(SourceOfFundsAuthPayerData sourceOfFunds) {
        this.sourceOfFunds = sourceOfFunds;
    }

    /**
     * @return The timeOfLastUpdate
     */
    @SerializedName("timeOfLastUpdate")
    public Date getTimeOfLastUpdate() {
        // Returns the stored Date object itself, so a caller that mutates it changes this record.
        return timeOfLastUpdate;
    }

    /**
     * @param timeOfLastUpdate The timeOfLastUpdate
     */
    @SerializedName("timeOfLastUpdate")
    public void setTimeOfLastUpdate(Date timeOfLastUpdate) {
        this.timeOfLastUpdate = timeOfLastUpdate;
    }

    /**
     * @return The timeOfRecord
     */
    @SerializedName("timeOfRecord")
    public Date getTimeOfRecord() {
        return timeOfRecord;
    }

    /**
     * @param timeOfRecord The timeOfRecord
     */
    @SerializedName("timeOfRecord")
    public void setTimeOfRecord(Date timeOfRecord) {
        this.timeOfRecord = timeOfRecord;
    }

    /**
     * @return The transaction
     */
    @SerializedName("transaction")
    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * @param transaction The transaction
     */
    @SerializedName("transaction")
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * @return The version
     */
    @SerializedName("version")
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    @SerializedName("version")
    public void setVersion(String version) {
        this.version = version;
    }


}
