/*
 * Serializable, Gson-mapped redirect block with a domain name and a Customized object from the
 * initiateAuth package; AuthPayerData holds it. Both fields carry field-level keys, so the plain
 * accessors need none.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Customized;

import java.io.Serializable;

public class Redirect implements Serializable {

    @SerializedName("domainName")
    private String domainName;
    /**
     * Package-private, unlike domainName, so classes in this package can reach it without the
     * accessors; Gson maps it either way.
     */
    @SerializedName("customized")
    Customized customized;

    public Customized getCustomized() {
        return customized;
    }

    public void setCustomized(Customized customized) {
        this.customized = customized;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
