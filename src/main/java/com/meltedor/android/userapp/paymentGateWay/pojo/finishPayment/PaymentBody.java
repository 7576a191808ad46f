/*
 * Callers fill the body through setters, and Gson writes each part under the gateway's key, for
 * example orderPayment as order and authenticationPayment as authentication. The session has the
 * same Session type that CreateSessionResponse returns, so the session from that reply can be
 * passed straight in. With Gson's default settings any part left unset is left out.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;

/**
 * Body of the pay request: operation "PAY", the session, the order amount, the source of funds
 * and the 3-D Secure results.
 */
public class PaymentBody {

    @SerializedName("apiOperation")
    @Expose
    private String apiOperation;
    @SerializedName("session")
    @Expose
    private Session session;
    /**
     * OrderPayment extends the authenticate-payer Order, so this block has the same amount and
     * currency keys.
     */
    @SerializedName("order")
    @Expose
    private OrderPayment orderPayment;
    @SerializedName("sourceOfFunds")
    @Expose
    private SourceOfFundsPayment sourceOfFunds;
    @SerializedName("authentication")
    @Expose
    private AuthenticationPayment authenticationPayment;

    public void setApiOperation(String apiOperation) {
        this.apiOperation = apiOperation;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setOrderPayment(OrderPayment orderPayment) {
        this.orderPayment = orderPayment;
    }

    public void setSourceOfFunds(SourceOfFundsPayment sourceOfFunds) {
        this.sourceOfFunds = sourceOfFunds;
    }

    public AuthenticationPayment getAuthenticationPayment() {
        return authenticationPayment;
    }

    public void setAuthenticationPayment(AuthenticationPayment authenticationPayment) {
        this.authenticationPayment = authenticationPayment;
    }
}
