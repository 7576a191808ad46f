/*
 * Gson-mapped body that groups an operation name with an order, a session, a customer, a device
 * and a free string-to-string authentication map. It has no logic: Java code fills it through the
 * setters and Gson turns the private fields into JSON. The JSON keys come from the field names, so
 * renaming a field changes its key, and the annotations on the accessors take no part.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AuthPayerBody {

    /**
     * Stored as given; nothing here checks its value.
     */
    private String apiOperation;
    /**
     * The same Order type is used in AuthenticationResponse, so a change to it alters both shapes.
     */
    private Order order;
    /**
     * Session can only be built with an id, so this nested object always starts with one.
     */
    private Session session;
    /**
     * Declared as HashMap, so the setter only accepts a HashMap, while the getter hands the same
     * instance back typed as Map.
     */
    private HashMap<String, String> authentication;
    private Customer customer;
    /**
     * Built through Device's constructor from browser details, a browser string and an IP address.
     */
    private Device device;

    /**
     * @return The aPIOperation
     */
    @SerializedName("apiOperation")
    public String getAPIOperation() {
        return apiOperation;
    }

    /**
     * @param aPIOperation The apiOperation
     */
    @SerializedName("apiOperation")
    public void setAPIOperation(String aPIOperation) {
        this.apiOperation = aPIOperation;
    }

    /**
     * @return The order
     */
    @SerializedName("order")
    public Order getOrder() {
        return order;
    }

    /**
     * @param order The order
     */
    @SerializedName("order")
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * @return The session
     */
    @SerializedName("session")
    public Session getSession() {
        return session;
    }

    /**
     * @param session The session
     */
    @SerializedName("session")
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * @return The authentication
     */
    @SerializedName("authentication")
    public Map<String, String> getAuthentication() {
        // Returns the stored map itself, not a copy, so changes made through it show up in this
        // body; it is null until setAuthentication is called.
        return authentication;
    }

    /**
     * @param authentication The authentication
     */
    @SerializedName("authentication")
    public void setAuthentication(HashMap<String, String> authentication) {
        this.authentication = authentication;
    }

    /**
     * @return The customer
     */
    @SerializedName("customer")
    public Customer getCustomer() {
        return customer;
    }

    /**
     * @param customer The customer
     */
    @SerializedName("customer")
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * @return The device
     */
    @SerializedName("device")
    public Device getDevice() {
        return device;
    }

    /**
     * @param device The device
     */
    @SerializedName("device")
    public void setDevice(Device device) {
        this.device = device;
    }
}
