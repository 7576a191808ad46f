/*
 * Carries 3-D Secure values exchanged with the gateway: the ACS ECI, the authentication token, the
 * transaction id, and the method URL with its post data. Every field has its key fixed by a field
 * annotation, so Gson keeps those keys even if a field is renamed. The class implements
 * Serializable and holds only Strings. Customized and AuthenticationPayment embed it.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class The3Ds implements Serializable{
    @SerializedName("acsEci")
    private String acsEci;
    @SerializedName("authenticationToken")
    private String authenticationToken;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("methodPostData")
    private String methodPostData;
    /**
     * The key's case differs from the field's: "methodUrl" in JSON, methodURL in Java and in its
     * accessors.
     */
    @SerializedName("methodUrl")
    private String methodURL;
    public String getAcsEci() {
        return acsEci;
    }

    public void setAcsEci(String acsEci) {
        this.acsEci = acsEci;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }


    public String getTransactionId() {
        return transactionId;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getMethodPostData() {
        return methodPostData;
    }
    public void setMethodPostData(String methodPostData) {
        this.methodPostData = methodPostData;
    }

    public String getMethodURL() {
        return methodURL;
    }
    public void setMethodURL(String methodURL) {
        this.methodURL = methodURL;
    }

}
