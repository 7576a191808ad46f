/*
 * Holds a customer's billing fields as a plain Gson-mapped bean: each private field is bound to
 * its snake_case JSON key by @SerializedName, and each accessor just reads or replaces that field
 * with no checks, so null and empty strings are kept exactly as given. One instance can be parsed
 * from a reply and sent back in a request, because parsing and writing go through the same keys.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customer's billing block (contact and address), read from the customer and sent with profile
 * updates and orders. Fields left null are left out of the JSON.
 */
public class Billing {

    /**
     * The annotation value, not the Java field name, is what must match the server's key; if that
     * value changes, the field stays null on parse and goes out under the new key.
     */
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The street address; the app writes it as "street-building-floor-flat".
     */
    @SerializedName("address_1")
    @Expose
    private String address1;
    @SerializedName("address_2")
    @Expose
    private String address2;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
