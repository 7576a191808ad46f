/*
 * Top-level rating response read by Gson. "Data" holds the review summary together with its review
 * list, and "Status" holds an integer code that defaults to 0 when missing.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.SerializedName;

public class RatingViewMainResponse {
    @SerializedName("Data")
    RatingViewSubMainResponse Data;
    @SerializedName("Status")
    int status;

    public RatingViewSubMainResponse getData() {
        return Data;
    }

    public void setData(RatingViewSubMainResponse data) {
        Data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
