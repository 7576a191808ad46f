/*
 * Describes a browser to Gson entirely in strings: Java support, language, screen height and
 * width, time zone, color depth, accept headers and a 3-D Secure challenge window size. The
 * constructor sets the first seven, and the window size can only be set afterwards through its
 * setter. Even the numbers and the flag are Strings, so callers must convert them to text before
 * building the object.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class BrowserDetails {

    /**
     * A String, not a boolean, so Gson writes whatever text is given, in quotes.
     */
    private String javaEnabled;
    private String language;
    /**
     * Height and width are strings too: a caller with a height of 1080 passes "1080", and Gson
     * writes it as a JSON string, not a number.
     */
    private String screenHeight;
    private String screenWidth;
    private String timeZone;
    private String colorDepth;
    private String acceptHeaders;
    /**
     * The field-level annotation sets the JSON key, which starts with a digit and so could not be
     * a Java field name.
     */
    @SerializedName("3DSecureChallengeWindowSize")
    private String the3DSecureChallengeWindowSize;

    /**
     * Argument order matters: height comes before width, and all seven are Strings, so swapped
     * arguments still compile.
     */
    public BrowserDetails(String javaEnabled, String language, String screenHeight, String screenWidth, String timeZone, String colorDepth, String acceptHeaders) {
        this.javaEnabled = javaEnabled;
        this.language = language;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.timeZone = timeZone;
        this.colorDepth = colorDepth;
        // the3DSecureChallengeWindowSize stays null here. With Gson's default settings a null
        // field is left out of the JSON, so the key is absent unless the setter is called.
        this.acceptHeaders = acceptHeaders;
    }

    /**
     * @return The javaEnabled
     */
    @SerializedName("javaEnabled")
    public String getJavaEnabled() {
        return javaEnabled;
    }

    /**
     * @param javaEnabled The javaEnabled
     */
    @SerializedName("javaEnabled")
    public void setJavaEnabled(String javaEnabled) {
        this.javaEnabled = javaEnabled;
    }

    /**
     * @return The language
     */
    @SerializedName("language")
    public String getLanguage() {
        return language;
    }

    /**
     * @param language The language
     */
    @SerializedName("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return The screenHeight
     */
    @SerializedName("screenHeight")
    public String getScreenHeight() {
        return screenHeight;
    }

    /**
     * @param screenHeight The screenHeight
     */
    @SerializedName("screenHeight")
    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * @return The screenWidth
     */
    @SerializedName("screenWidth")
    public String getScreenWidth() {
        return screenWidth;
    }

    /**
     * @param screenWidth The screenWidth
     */
    @SerializedName("screenWidth")
    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * @return The timeZone
     */
    @SerializedName("timeZone")
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone The timeZone
     */
    @SerializedName("timeZone")
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return The colorDepth
     */
    @SerializedName("colorDepth")
    public String getColorDepth() {
        return colorDepth;
    }

    /**
     * @param colorDepth The colorDepth
     */
    @SerializedName("colorDepth")
    public void setColorDepth(String colorDepth) {
        this.colorDepth = colorDepth;
    }

    /**
     * @return The acceptHeaders
     */
    @SerializedName("acceptHeaders")
    public String getAcceptHeaders() {
        return acceptHeaders;
    }

    /**
     * @param acceptHeaders The acceptHeaders
     */
    @SerializedName("acceptHeaders")
    public void setAcceptHeaders(String acceptHeaders) {
        this.acceptHeaders = acceptHeaders;
    }

    /**
     * These accessors have no annotation; the field's own annotation already fixes the key.
     */
    public String getThe3DSecureChallengeWindowSize() {
        return the3DSecureChallengeWindowSize;
    }

    public void setThe3DSecureChallengeWindowSize(String the3DSecureChallengeWindowSize) {
        this.the3DSecureChallengeWindowSize = the3DSecureChallengeWindowSize;
    }


}
