/*
 * Describes the authentication block of a gateway call. It holds 3-D Secure version settings,
 * channel and purpose, a redirect carrying customized 3DS data, and reply fields such as version
 * and redirect HTML. Each constructor fills only part of the object: one sets the three request
 * strings, the other only the redirect. Every other field stays null until a setter or Gson fills
 * it.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Authentication implements Serializable {

    /**
     * This is the initiateAuth The3Ds1, not the class of the same name that AuthenticationPayment
     * uses.
     */
    private The3Ds1 the3Ds1;
    private String acceptVersions;
    private String channel;
    private String purpose;
    private Redirect redirect;

    public Authentication(String acceptVersions , String channel , String purpose){
        this.acceptVersions = acceptVersions;
        this.channel = channel;
        this.purpose = purpose;
    }
    /**
     * Used when only the redirect is sent. acceptVersions, channel and purpose stay null, and Gson
     * by default leaves null fields out of the JSON it writes.
     */
    public Authentication(Redirect redirect){
        this.redirect = redirect;
    }

    @SerializedName("3ds1")
    public The3Ds1 getThe3Ds1() {
        return the3Ds1;
    }

    @SerializedName("3ds1")
    public void setThe3Ds1(The3Ds1 the3Ds1) {
        this.the3Ds1 = the3Ds1;
    }
    @SerializedName("acceptVersions")
    public String getAcceptVersions() {
        return acceptVersions;
    }
    @SerializedName("acceptVersions")
    public void setAcceptVersions(String acceptVersions) {
        this.acceptVersions = acceptVersions;
    }
    @SerializedName("channel")
    public String getChannel() {
        return channel;
    }
    @SerializedName("channel")
    public void setChannel(String channel) {
        this.channel = channel;
    }
    @SerializedName("purpose")
    public String getPurpose() {
        return purpose;
    }
    @SerializedName("purpose")
    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
    @SerializedName("redirect")
    public Redirect getRedirect() {
        return redirect;
    }
    @SerializedName("redirect")
    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    private String version;
    /**
     * The field annotation sets the key to "redirectHtml", which differs from the field name only
     * in case, so Gson reads and writes that exact key.
     */
    @SerializedName("redirectHtml")
    private String redirectHTML;
    @SerializedName("redirectHtml")
    public String getRedirectHTML() {
        return redirectHTML;
    }
    @SerializedName("redirectHtml")
    public void setRedirectHTML(String redirectHTML) {
        this.redirectHTML = redirectHTML;
    }
    @SerializedName("version")
    public String getVersion() {
        return version;
    }
    @SerializedName("version")
    public void setVersion(String version) {
        this.version = version;
    }
}
