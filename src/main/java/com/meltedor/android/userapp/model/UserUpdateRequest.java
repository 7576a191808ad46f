/*
 * Setters fill a request body that Gson writes out under the snake_case keys shown; with Gson's
 * default settings any field left null, such as an unset billing block, is left out of the JSON.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of POST customers/{id}: names, an optional billing block and the full meta list to keep.
 */
public class UserUpdateRequest {

    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("billing")
    @Expose
    private Billing billing;
    @SerializedName("meta_data")
    @Expose
    private List<MetaDatum> metaData;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public List<MetaDatum> getMetaData() {
        return metaData;
    }

    /**
     * The list is sent as given, so it must hold every entry to keep, not only the changed ones.
     */
    public void setMetaData(List<MetaDatum> metaData) {
        this.metaData = metaData;
    }
}
