package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A gateway session, named by its id: sent in request bodies and returned in the session replies,
 * where callers read the id field directly.
 */
public class Session {

    @SerializedName("id")
    @Expose
    public String id;

    public Session(String id) {
        this.id = id;
    }
}
