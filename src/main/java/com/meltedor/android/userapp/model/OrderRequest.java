/*
 * Collects an order's payment method, customer note, billing, shipping, coupon and product lines
 * for Gson to turn into the POST body; callers fill it through setters and then send it. Every
 * list except the meta list stays null until its setter is called, and Gson leaves null fields
 * out, so an order with no coupon has no coupon_lines key.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST orders. The meta list starts empty because callers add to it without setting it.
 */
public class OrderRequest {

    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;
    @SerializedName("payment_method_title")
    @Expose
    private String paymentMethodTitle;
    /**
     * A primitive, so it is always written, as false when never set, while the other unset fields
     * are left out.
     */
    @SerializedName("set_paid")
    @Expose
    private boolean setPaid;
    @SerializedName("customer_note")
    @Expose
    private String customer_note;
    @SerializedName("billing")
    @Expose
    private Billing billing;
    @SerializedName("shipping")
    @Expose
    private Shipping shipping;
    @SerializedName("shipping_lines")
    @Expose
    private List<Shipping_lines> shippingLines;
    @SerializedName("coupon_lines")
    @Expose
    private List<coupon_lines> coupon_lines;
    @SerializedName("line_items")
    @Expose
    private List<LineItem> lineItems;
    /**
     * An empty list is still written, as [] under meta_data.
     */
    @SerializedName("meta_data")
    @Expose
    private List<SmallMetaDatum> meta_data = new ArrayList<>();

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMethodTitle(String paymentMethodTitle) {
        this.paymentMethodTitle = paymentMethodTitle;
    }

    public void setSetPaid(boolean setPaid) {
        this.setPaid = setPaid;
    }

    public void setCustomer_note(String customer_note) {
        this.customer_note = customer_note;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    public void setShippingLines(List<Shipping_lines> shippingLines) {
        this.shippingLines = shippingLines;
    }

    public void setCoupon_lines(List<coupon_lines> coupon_lines) {
        this.coupon_lines = coupon_lines;
    }

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    /**
     * Returns the field itself, so entries added through it end up in the serialized body.
     */
    public List<SmallMetaDatum> getMeta_data() {
        return meta_data;
    }
}
