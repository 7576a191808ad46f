/*
 * Holds a customer's email, first name and last name as plain strings for Gson, with no checks.
 * AuthenticationResponse uses it for its customer field. Gson maps the fields by name, so these
 * three names are the JSON keys.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class CustomerAuthPayerData {

    /**
     * Stored as given, with no format check; it is null when the key is absent.
     */
    private String email;
    private String firstName;
    private String lastName;

    /**
     * @return The email
     */
    @SerializedName("email")
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    @SerializedName("email")
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return The firstName
     */
    @SerializedName("firstName")
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The firstName
     */
    @SerializedName("firstName")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The lastName
     */
    @SerializedName("lastName")
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The lastName
     */
    @SerializedName("lastName")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


}
