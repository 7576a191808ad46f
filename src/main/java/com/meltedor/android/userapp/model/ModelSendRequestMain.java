/*
 * Wraps a ModelSendRequest under the JSON key "vendor_form" for Gson and implements Serializable;
 * @Expose keeps the field visible to Gson.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelSendRequestMain implements Serializable {

    @SerializedName("vendor_form")
    @Expose
    private ModelSendRequest vendor_form;

    public ModelSendRequest getVendor_form() {
        return vendor_form;
    }

    public void setVendor_form(ModelSendRequest vendor_form) {
        this.vendor_form = vendor_form;
    }
}
