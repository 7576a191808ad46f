/*
 * Card expiry month and year, kept as strings, so a leading zero such as "05" is kept as written.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

public class Expiry {
    private String month;
    private String year;
    /**
     * There is no no-arg constructor, so Gson builds a parsed instance without running a
     * constructor, and its values come from the JSON alone.
     */
    public Expiry(String month , String year ){
        this.month = month;
        this.year = year;
    }

    @SerializedName("month")
    public String getMonth() {
        return month;
    }

    @SerializedName("month")
    public void setMonth(String month) {
        this.month = month;
    }

    @SerializedName("year")
    public String getYear() { return year; }

    @SerializedName("year")
    public void setYear(String year) {
        this.year = year;
    }

}
