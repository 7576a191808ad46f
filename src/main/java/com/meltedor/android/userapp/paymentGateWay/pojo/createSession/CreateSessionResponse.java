package com.meltedor.android.userapp.paymentGateWay.pojo.createSession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;

/**
 * Reply of POST session: the new gateway session, whose id later requests use.
 */
public class CreateSessionResponse {

    @SerializedName("session")
    @Expose
    public Session session;

    public Session getSession() {
        return session;
    }
}
