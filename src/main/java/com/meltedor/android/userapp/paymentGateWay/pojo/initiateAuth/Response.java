/*
 * Gateway response codes, gatewayCode and gatewayRecommendation, held as plain strings under keys
 * equal to the field names. Either stays null when the reply omits it, so write
 * expected.equals(getGatewayCode()) rather than calling equals on the getter's result.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

public class Response {
    private String gatewayCode;
    private String gatewayRecommendation;

    @SerializedName("gatewayCode")
    public String getGatewayCode() {
        return gatewayCode;
    }

    @SerializedName("gatewayCode")
    public void setGatewayCode(String gatewayCode) {
        this.gatewayCode = gatewayCode;
    }

    @SerializedName("gatewayRecommendation")
    public String getGatewayRecommendation() {
        return gatewayRecommendation;
    }

    @SerializedName("gatewayRecommendation")
    public void setGatewayRecommendation(String gatewayRecommendation) {
        this.gatewayRecommendation = gatewayRecommendation;
    }
}
