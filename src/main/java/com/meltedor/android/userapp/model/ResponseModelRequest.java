/*
 * Gson model for the reply to a vendor form submission. It holds the form under "vendor_form", a
 * "result" string and an integer "vendor_form_id". The class is Serializable.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseModelRequest implements Serializable {

    @SerializedName("vendor_form")
    @Expose
    private ModelSendRequest vendor_form;
    @SerializedName("result")
    @Expose
    private String result;
    /**
     * A primitive int, so a missing key reads as 0, while the two object fields stay null.
     */
    @SerializedName("vendor_form_id")
    @Expose
    private int vendor_form_id;

    public int getVendor_form_id() {
        return vendor_form_id;
    }

    public ModelSendRequest getVendor_form() {
        return vendor_form;
    }

    public String getResult() {
        return result;
    }

    public void setVendor_form(ModelSendRequest vendor_form) {
        this.vendor_form = vendor_form;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVendor_form_id(int vendor_form_id) {
        this.vendor_form_id = vendor_form_id;

    }
}
