/*
 * Maps an order read back from the server with Gson, the nested Store included; the app reads it
 * through getters, and only shippingTotal and total can be replaced after parsing. Missing keys
 * leave object fields null and primitive ones at 0. The four status constants name four of the
 * status values so they can be compared with getStatus().
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order as the server returns it. Money fields are decimal strings; status is one of
 * processing, pending, out-for-delivery, completed, rejected, failed, cancelled.
 */
public class OrderResponse {

    /**
     * Compare with equals, not ==, since a parsed status is a separate String object;
     * ORDER_COMPLETED.equals(status) also copes with a null status.
     */
    public static final String ORDER_COMPLETED = "completed";
    public static final String ORDER_REJECTED = "rejected";
    public static final String ORDER_FAILED = "failed";
    public static final String ORDER_CANCELLED = "cancelled";

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("date_created")
    @Expose
    private String dateCreated;
    /**
     * A primitive, so a reply without customer_id gives 0, whereas id, an Integer, stays null.
     */
    @SerializedName("customer_id")
    @Expose
    private int customerId;
    @SerializedName("customer_note")
    @Expose
    private String customerNote;
    @SerializedName("store")
    @Expose
    private Store store;
    @SerializedName("line_items")
    @Expose
    private List<OrderDetailsModel> lineItems;
    /**
     * Parse before doing arithmetic, for example "12.50" to 12.5; Double.parseDouble throws on
     * null or on text that is not a number.
     */
    @SerializedName("shipping_total")
    @Expose
    private String shippingTotal;
    @SerializedName("discount_total")
    @Expose
    private String discountTotal;
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("payment_method")
    @Expose
    private String paymentMethod;
    @SerializedName("billing")
    @Expose
    private Billing billing;
    /**
     * Null when the reply has no meta_data key, unlike the empty list OrderRequest starts with, so
     * check before iterating.
     */
    @SerializedName("meta_data")
    @Expose
    private List<SmallMetaDatum> meta_data;

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public Store getStore() {
        return store;
    }

    public List<OrderDetailsModel> getLineItems() {
        return lineItems;
    }

    public String getShippingTotal() {
        return shippingTotal;
    }

    /**
     * Replaces only this field; total is not recomputed from it.
     */
    public void setShippingTotal(String shippingTotal) {
        this.shippingTotal = shippingTotal;
    }

    public String getDiscountTotal() {
        return discountTotal;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Billing getBilling() {
        return billing;
    }

    public List<SmallMetaDatum> getMeta_data() {
        return meta_data;
    }

    /**
     * The store an order was placed with. Its id comes as a string and callers parse it.
     */
    public static class Store {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("shop_name")
        @Expose
        private String shop_name;
        @SerializedName("logo")
        @Expose
        private String logo;

        /**
         * Integer.parseInt on this throws NumberFormatException when it is null or not a whole
         * number, for example "12a".
         */
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
