/*
 * Maps the gateway's reply to an authentication request. It holds the result and version strings,
 * the merchant, the order with its totals, the response codes, the source of funds, the
 * transaction, two timestamps and an authentication block. Gson fills the private fields directly
 * by name, and each name matches its annotated key. Callers read the values through the getters.
 * Any key missing from the reply leaves its field null.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.stageFive.StageFiveAuth;

import java.util.Date;

public class InitAuthResponse {
    /**
     * This is typed as StageFiveAuth from another package, not as this package's Authentication,
     * so the authentication data read from a reply is limited to StageFiveAuth's fields.
     */
    private StageFiveAuth authentication;
    private String merchant;
    private Order order;
    private Response response;
    /**
     * The result is a plain string, with no enum or check, so callers compare it against expected
     * text themselves and must allow for null.
     */
    private String  result;
    private SourceOfFunds sourceOfFunds;
    /**
     * Gson turns these timestamp strings into Date using the date format of the Gson instance that
     * parses the reply. A string that format cannot read makes parsing fail with
     * JsonSyntaxException.
     */
    private Date timeOfLastUpdate;
    private Date timeOfRecord;
    private Transaction transaction;
    private String version;


    @SerializedName("authentication")
    public StageFiveAuth getAuthentication() {
        return authentication;
    }

    @SerializedName("authentication")
    public void setAuthentication(StageFiveAuth stageFiveAuth) {
        this.authentication = stageFiveAuth;
    }

    @SerializedName("merchant")
    public String getMerchant() {
        return merchant;
    }

    @SerializedName("merchant")
    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    @SerializedName("order")
    public Order getOrder() {
        return order;
    }

    @SerializedName("order")
    public void setOrder(Order order) {
        this.order = order;
    }

    @SerializedName("response")
    public Response getResponse() {
        return response;
    }

    @SerializedName("response")
    public void setResponse(Response response) {
        this.response = response;
    }

    @SerializedName("result")
    public String getResult() {
        return result;
    }

    @SerializedName("result")
    public void setResult(String result) {
        this.result = result;
    }

    @SerializedName("sourceOfFunds")
    public SourceOfFunds getSourceOfFunds() {
        return sourceOfFunds;
    }

    @SerializedName("sourceOfFunds")
    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) {
        this.sourceOfFunds = sourceOfFunds;
    }

    @SerializedName("timeOfLastUpdate")
    public Date getTimeOfLastUpdate() {
        return timeOfLastUpdate;
    }

    @SerializedName("timeOfLastUpdate")
    public void setTimeOfLastUpdate(Date timeOfLastUpdate) {
        this.timeOfLastUpdate = timeOfLastUpdate;
    }

    @SerializedName("timeOfRecord")
    public Date getTimeOfRecord() {
        return timeOfRecord;
    }

    @SerializedName("timeOfRecord")
    public void setTimeOfRecord(Date timeOfRecord) {
        this.timeOfRecord = timeOfRecord;
    }

    @SerializedName("transaction")
    public Transaction getTransaction() {
        return transaction;
    }

    @SerializedName("transaction")
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    @SerializedName("version")
    public String getVersion() {
        return version;
    }

    @SerializedName("version")
    public void setVersion(String version) {
        this.version = version;
    }




}
