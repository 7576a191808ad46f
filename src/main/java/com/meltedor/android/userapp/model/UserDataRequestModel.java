/*
 * Carries a city name and city code under "cityName" and "cityCode". Both fields are private with
 * no accessors, so only reflection such as Gson's reaches them.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDataRequestModel {
    private static final long serialVersionUID = -5496262752514945657L;
    @SerializedName("cityName")
    @Expose
    private String cityName;
    @SerializedName("cityCode")
    @Expose
    private String cityCode;


}
