/*
 * Reply-side device data holding a browser string and an IP address, read by Gson into the device
 * field of AuthenticationResponse. It declares no constructor, so both Gson and Java code start
 * from an empty object with both fields null.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class DeviceAuthPayerData {

    private String browser;
    private String ipAddress;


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
