/*
 * Holds the gateway's code and recommendation as strings; AuthenticationResponse exposes this
 * object through getResponse. Both are raw strings with no enum or check, so a caller comparing
 * them must use equals and match the text exactly, including case.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class ResponseAuthPayerData {

    /**
     * Null when the key is missing, so compare as constant.equals(value) to avoid a
     * NullPointerException.
     */
    private String gatewayCode;
    private String gatewayRecommendation;

    /**
     * @return The gatewayCode
     */
    @SerializedName("gatewayCode")
    public String getGatewayCode() {
        return gatewayCode;
    }

    /**
     * @param gatewayCode The gatewayCode
     */
    @SerializedName("gatewayCode")
    public void setGatewayCode(String gatewayCode) {
        this.gatewayCode = gatewayCode;
    }

    /**
     * @return The gatewayRecommendation
     */
    @SerializedName("gatewayRecommendation")
    public String getGatewayRecommendation() {
        return gatewayRecommendation;
    }

    /**
     * @param gatewayRecommendation The gatewayRecommendation
     */
    @SerializedName("gatewayRecommendation")
    public void setGatewayRecommendation(String gatewayRecommendation) {
        this.gatewayRecommendation = gatewayRecommendation;
    }


}
