/*
 * Gson wrapper whose "Data" key holds the UserData object; getData returns null when the key is
 * absent.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.SerializedName;

public class UserDataResponse {

    @SerializedName("Data")
    UserData Data;

    public UserData getData() {
        return Data;
    }

    public void setData(UserData data) {
        Data = data;
    }
}
