package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the session update with the order; callers read the session id from it.
 */
public class UpdateSessionWithOrder {

    @SerializedName("session")
    @Expose
    public Session session;
}
