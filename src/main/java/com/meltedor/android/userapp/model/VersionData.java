/*
 * App status data read by Gson. It holds the Android version string, a boolean version flag, and
 * an "app_is_closed" marker with a closure message and an image URL.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionData implements Serializable {
    @SerializedName("android_version")
    String  android_version ;
    @SerializedName("version_flag")
    boolean version_flag ;
    @SerializedName("app_closed_image_url")
    String  app_closed_image_url ;
    @SerializedName("app_closed_message")
    String  app_closed_message ;
    @SerializedName("app_is_closed")
    Integer  appClosed = 0 ;

    public Integer getAppClosed() {
        return appClosed;
    }

    public void setAppClosed(Integer appClosed) {
        this.appClosed = appClosed;
    }

    public String getApp_closed_message() {
        return app_closed_message;
    }

    public void setApp_closed_message(String app_closed_message) {
        this.app_closed_message = app_closed_message;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }


    /**
     * getVersion_flag and isVersion_flag both return the same field; a missing key leaves it
     * false.
     */
    public boolean getVersion_flag() {
        return version_flag;
    }

    public boolean isVersion_flag() {
        return version_flag;
    }

    public void setVersion_flag(boolean version_flag) {
        this.version_flag = version_flag;
    }

    public String getApp_closed_image_url() {
        return app_closed_image_url;
    }

    public void setApp_closed_image_url(String app_closed_image_url) {
        this.app_closed_image_url = app_closed_image_url;
    }
}
