/*
 * Gson-mapped, Serializable holder for a payer interaction string, a redirect block, a version,
 * redirect HTML and a nested The3Ds1 block. Only redirectHTML carries a field-level
 * @SerializedName, so its key is redirectHtml. The other keys are the field names themselves.
 * Redirect and The3Ds1 also implement Serializable.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthPayerData implements Serializable {

    private String payerInteraction;
    private Redirect redirect;
    private String version;
    /**
     * Gson reads the field-level annotation, so the key stays redirectHtml even if the field is
     * renamed.
     */
    @SerializedName("redirectHtml")
    private String redirectHTML;
    /**
     * The3Ds1 is Serializable as well, so Java serialization of this object can include it.
     */
    private The3Ds1 the3Ds1;

    /**
     * @return The the3Ds1
     */
    @SerializedName("3ds1")
    public The3Ds1 getThe3Ds1() {
        return the3Ds1;
    }

    /**
     * @param the3Ds1 The 3ds1
     */
    @SerializedName("3ds1")
    public void setThe3Ds1(The3Ds1 the3Ds1) {
        this.the3Ds1 = the3Ds1;
    }


    /**
     * @return The payerInteraction
     */
    @SerializedName("payerInteraction")
    public String getPayerInteraction() {
        return payerInteraction;
    }

    /**
     * @param payerInteraction The payerInteraction
     */
    @SerializedName("payerInteraction")
    public void setPayerInteraction(String payerInteraction) {
        this.payerInteraction = payerInteraction;
    }

    /**
     * @return The redirect
     */
    @SerializedName("redirect")
    public Redirect getRedirect() {
        return redirect;
    }

    /**
     * @param redirect The redirect
     */
    @SerializedName("redirect")
    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    /**
     * No null check; the value is null when the JSON had no redirectHtml key.
     */
    @SerializedName("redirectHtml")
    public String getRedirectHTML() {
        return redirectHTML;
    }

    /**
     * @param redirectHTML The redirectHTML
     */
    @SerializedName("redirectHtml")
    public void setRedirectHTML(String redirectHTML) {
        this.redirectHTML = redirectHTML;
    }

    /**
     * @return The version
     */
    @SerializedName("version")
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    @SerializedName("version")
    public void setVersion(String version) {
        this.version = version;
    }


}
