package com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Response;

/**
 * Reply of the pay request: result "SUCCESS" when the payment went through, and the gateway's
 * code and acquirer message.
 */
public class PaymentResponse {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("response")
    @Expose
    private ResponsePayment responsePayment;

    public String getResult() {
        return result;
    }

    public ResponsePayment getResponsePayment() {
        return responsePayment;
    }

    /**
     * The gateway response block (gatewayCode, gatewayRecommendation) with the acquirer's message.
     */
    public static class ResponsePayment extends Response {

        @SerializedName("acquirerMessage")
        @Expose
        private String acquirerMessage;

        public String getAcquirerMessage() {
            return acquirerMessage;
        }
    }
}
