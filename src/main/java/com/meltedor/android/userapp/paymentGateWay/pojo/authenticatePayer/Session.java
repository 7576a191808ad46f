/*
 * Wraps one session id for Gson. The constructor requires the id, and setID can replace it later.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class Session {

    /**
     * The JSON key is id, taken from this field name.
     */
    private String id;

    public Session(String id) {
        this.id = id;
    }


    /**
     * @return The iD
     */
    @SerializedName("id")
    public String getID() {
        return id;
    }

    /**
     * @param id The id
     */
    @SerializedName("id")
    public void setID(String id) {
        this.id = id;
    }
}
