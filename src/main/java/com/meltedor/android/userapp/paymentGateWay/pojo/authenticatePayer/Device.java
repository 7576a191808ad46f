/*
 * Bundles BrowserDetails with a browser string and an IP address; AuthPayerBody carries it as
 * device. The single constructor fills all three fields, so Java code builds it in one step and
 * can replace parts later with the setters.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class Device {

    private BrowserDetails browserDetails;
    private String browser;
    /**
     * The JSON key comes from this field name, not from the constructor's ip parameter, so
     * renaming that parameter changes nothing in the JSON.
     */
    private String ipAddress;

    /**
     * Nulls are accepted; with Gson defaults a null browserDetails is left out of the JSON.
     */
    public Device(BrowserDetails browserDetails, String browser, String ip){
        this.browserDetails = browserDetails;
        this.browser = browser;
        this.ipAddress = ip;
    }

    /**
     * @return The browserDetails
     */
    @SerializedName("browserDetails")
    public BrowserDetails getBrowserDetails() {
        return browserDetails;
    }

    /**
     * @param browserDetails The browserDetails
     */
    @SerializedName("browserDetails")
    public void setBrowserDetails(BrowserDetails browserDetails) {
        this.browserDetails = browserDetails;
    }

    /**
     * @return The browser
     */
    @SerializedName("browser")
    public String getBrowser() {
        return browser;
    }

    /**
     * @param browser The browser
     */
    @SerializedName("browser")
    public void setBrowser(String browser) {
        this.browser = browser;
    }

    /**
     * @return The iPAddress
     */
    @SerializedName("ipAddress")
    public String getIPAddress() {
        return ipAddress;
    }

    /**
     * @param ipAddress The ipAddress
     */
    @SerializedName("ipAddress")
    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }


}
