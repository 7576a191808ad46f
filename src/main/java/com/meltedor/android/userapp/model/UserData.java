/*
 * Gson maps the customer JSON onto these fields by the keys in @SerializedName, and the class
 * exposes them through getters. Only the names, billing, wallet and meta list can change after
 * parsing: the first three through setters, the meta list in place through removeMetaData.
 * Primitive fields (orders_count, wallet) read as 0 when their key is absent, while object and
 * list fields stay null.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.model.data.SuperMarket;

import java.util.List;

/**
 * The signed-in customer: names, contact, billing and shipping addresses, meta entries (saved
 * addresses, rated orders), wallet balance and the lists kept in the user's meta (favourite
 * stores, shopping lists, promo codes).
 */
public class UserData {

    /**
     * Boxed, so a reply without an id leaves it null instead of 0, and unboxing it then throws.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    /**
     * Picture URL; "" or "null" means the user has none.
     */
    @SerializedName("profile_picture")
    @Expose
    private String profilePicture;
    @SerializedName("billing")
    @Expose
    private Billing billing;
    @SerializedName("shipping")
    @Expose
    private Shipping shipping;
    /**
     * Entries may repeat a key, which is why removeMetaData removes every match rather than only
     * the first.
     */
    @SerializedName("meta_data")
    @Expose
    private List<MetaDatum> metaData;
    @SerializedName("orders_count")
    @Expose
    private int ordersCount;
    @SerializedName("wallet")
    @Expose
    private double wallet;
    @SerializedName("fav_markets")
    @Expose
    private List<SuperMarket> fav_markets;
    @SerializedName("shopping_list")
    @Expose
    private List<ShoppingList> shopping_list;
    @SerializedName("promo_codes")
    @Expose
    private List<PromoCode> promo_codes;

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public Billing getBilling() {
        return billing;
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public List<MetaDatum> getMetaData() {
        return metaData;
    }

    /** Drops every meta data entry under the given key. */
    public void removeMetaData(String key) {
        // Walks from the end so that removing index i does not shift entries not yet checked; a
        // forward walk would skip the entry after each removal. For keys [a, b, a] and key a: i=2
        // removes, i=1 keeps b, i=0 removes, leaving [b]. The list must be non-null and must
        // support remove.
        for (int i = metaData.size() - 1; i >= 0; i--) {
            // Calling equals on the argument means entries with a null key simply do not match;
            // the argument itself must not be null.
            if (key.equals(metaData.get(i).getKey())) {
                metaData.remove(i);
            }
        }
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public double getWallet() {
        return wallet;
    }

    public void setWallet(double wallet) {
        this.wallet = wallet;
    }

    public List<SuperMarket> getFav_markets() {
        return fav_markets;
    }

    public List<ShoppingList> getShopping_list() {
        return shopping_list;
    }

    public List<PromoCode> getPromo_codes() {
        return promo_codes;
    }
}
