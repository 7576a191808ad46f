/*
 * Holds payment options read from JSON: a list of strings under "paypal" and a list of untyped
 * entries under "bank".
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable
{

    /**
     * Starts as null, so an absent key leaves it null rather than empty, and callers must check
     * for null.
     */
    @SerializedName("paypal")
    @Expose
    private List<String> paypal = null;
    /**
     * Because the element type is Object, Gson fills entries with its generic maps, lists,
     * strings, numbers or booleans.
     */
    @SerializedName("bank")
    @Expose
    private List<Object> bank = null;
    /**
     * A fixed value, so the serialization identity doesn't change when the class shape changes.
     */
    private final static long serialVersionUID = 422539448943511760L;

    public List<String> getPaypal() {
        return paypal;
    }

    public void setPaypal(List<String> paypal) {
        this.paypal = paypal;
    }

    public List<Object> getBank() {
        return bank;
    }

    public void setBank(List<Object> bank) {
        this.bank = bank;
    }

}
