/*
 * Gson turns this mutable body into JSON: callers fill it through the four setters, and nothing
 * here reads it back. Each field carries @Expose and @SerializedName, so the JSON keys are
 * apiOperation, session, authentication and order, whatever the Java names are.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.SessionOrder;

/**
 * Body of the initiate-authentication request: the operation, the session, the accepted 3-D Secure
 * versions and the order currency.
 */
public class InitAuthBody {

    @SerializedName("apiOperation")
    @Expose
    private String apiOperation;
    @SerializedName("session")
    @Expose
    private Session session;
    @SerializedName("authentication")
    @Expose
    private Authentication authentication;
    @SerializedName("order")
    @Expose
    private SessionOrder order;

    public void setApiOperation(String apiOperation) {
        this.apiOperation = apiOperation;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    /**
     * The setter is named setOrderBody but fills the field written as "order";
     * SessionOrder(currency) gives an order that carries only its currency.
     */
    public void setOrderBody(SessionOrder order) {
        this.order = order;
    }
}
