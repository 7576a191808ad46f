package com.meltedor.android.userapp.ui.CartData;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cart's header: which store the cart belongs to, that store's order rules (delivery fee,
 * minimum order, taxes, payment options) and the running total. Kept in SharedPreferences, so
 * every instance made from any Context reads and writes the same cart.
 */
public class UserCart {

    private final SharedPreferences prefs;

    public UserCart(Context context) {
        prefs = context.getSharedPreferences("UserCart", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** 0 until a store is set. */
    public int getMarketId() {
        return prefs.getInt("marketId", 0);
    }

    public void setMarketId(int marketId) {
        prefs.edit().putInt("marketId", marketId).apply();
    }

    public String getMarketName() {
        return prefs.getString("marketName", "");
    }

    public void setMarketName(String marketName) {
        put("marketName", marketName);
    }

    public String getMarketLogoValue() {
        return prefs.getString("marketLogo", "");
    }

    public void SetMarketLogoValue(String logo) {
        put("marketLogo", logo);
    }

    public void SetMarketAddressValue(String address) {
        put("marketAddress", address);
    }

    public void SetMarketDeliveryDuration(String duration) {
        put("marketDeliveryDuration", duration);
    }

    /** The delivery fee as a number string; "0" until set. */
    public String getMarketDeliveryFeesValue() {
        return prefs.getString("marketDeliveryFees", "0");
    }

    public void setMarketDeliveryFeesValue(String fees) {
        put("marketDeliveryFees", fees);
    }

    /** The minimum order value as a number string; "0" until set. */
    public String getMarketMinOrderValue() {
        return prefs.getString("marketMinOrder", "0");
    }

    public void SetMarketMinOrderValue(String minOrder) {
        put("marketMinOrder", minOrder);
    }

    /** The tax percentage as a number string; "0" until set. */
    public String getHasTaxes() {
        return prefs.getString("hasTaxes", "0");
    }

    public void setHasTaxes(String taxes) {
        put("hasTaxes", taxes);
    }

    /** Cart total including the delivery fee. */
    public double getTotalPrice() {
        return Double.parseDouble(prefs.getString("totalPrice", "0"));
    }

    public void setTotalPrice(double totalPrice) {
        put("totalPrice", String.valueOf(totalPrice));
    }

    /** 0 when the app delivers, otherwise the store delivers itself. */
    public int getDeliveryBy() {
        return prefs.getInt("deliveryBy", 0);
    }

    public void setDeliveryBy(int deliveryBy) {
        prefs.edit().putInt("deliveryBy", deliveryBy).apply();
    }

    public boolean getIsOpen() {
        return prefs.getBoolean("isOpen", false);
    }

    public void setIsOpen(boolean isOpen) {
        put("isOpen", isOpen);
    }

    /** True when the delivery fee depends on the distance. */
    public boolean getHasKmPrice() {
        return prefs.getBoolean("hasKmPrice", false);
    }

    public void setHasKmPrice(boolean hasKmPrice) {
        put("hasKmPrice", hasKmPrice);
    }

    public void setIsAcceptWallet(boolean acceptWallet) {
        put("isAcceptWallet", acceptWallet);
    }

    public void SetAccept_couponsBool(boolean acceptCoupons) {
        put("accept_coupons", acceptCoupons);
    }

    public void SetProvide_atmBool(boolean provideAtm) {
        put("provide_atm", provideAtm);
    }

    public void SetProvide_online_paymentBool(boolean provideOnlinePayment) {
        put("provide_online_payment", provideOnlinePayment);
    }

    public void SetHasFeaturedProductsBool(boolean hasFeaturedProducts) {
        put("hasFeaturedProducts", hasFeaturedProducts);
    }

    public void setSuperBeHub(boolean superBeHub) {
        put("superBeHub", superBeHub);
    }
}
