package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the session update that puts the order on the gateway session.
 */
public class OrderBody {

    @SerializedName("order")
    @Expose
    private SessionOrder order;

    public SessionOrder getOrder() {
        return order;
    }

    public void setOrder(SessionOrder order) {
        this.order = order;
    }
}
