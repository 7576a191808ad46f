/*
 * Gson fills a store from the vendor JSON, and screens read it mostly through getters. A few
 * values change after parsing: setID, setFavourite, and the setters for categories, featured
 * products and offers, which are attached from separate requests. Money, rating and tax values
 * arrive as strings and need parsing, while the two delivery options are 0/1 ints rather than
 * booleans. Boolean flags read false when their keys are absent.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.model.Category;

import java.io.Serializable;
import java.util.List;

/**
 * A store (vendor): its card and page data, delivery terms, payment options and current state.
 * Money and rating values are text. Serializable, as screens pass it in Bundles. A new instance
 * has a null id and name, which lookups use to tell a miss.
 */
public class SuperMarket implements Serializable {

    /**
     * Compare ids with equals, not ==, because both sides are boxed Integers and == matches
     * reliably only for small cached values.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("market_name")
    @Expose
    private String marketName;
    @SerializedName("market_logo")
    @Expose
    private String marketLogo;
    @SerializedName("vendor_images")
    @Expose
    private List<String> vendor_images;
    @SerializedName("vendor_description")
    @Expose
    private String vendor_description;
    @SerializedName("market_note")
    @Expose
    private String marketNote;
    /**
     * The store category label, in Arabic; the map picks its marker icon by it.
     */
    @SerializedName("market_cat")
    @Expose
    private String marketCat;
    @SerializedName("market_address")
    @Expose
    private MarketAddress marketAddress;
    /**
     * Null when the reply has no market_coords block.
     */
    @SerializedName("market_coords")
    @Expose
    private MarketCoords marketCoords;
    /**
     * Encoded polyline of the delivery area; "" when the store has none.
     */
    @SerializedName("map_shape")
    @Expose
    private String map_shape;
    @SerializedName("delivery_areas")
    @Expose
    private List<String> deliveryAreas;
    /**
     * Fee, minimum order and per-km price are decimal text; parse them before comparing. For
     * example, a cart of 40 against a market_min_order of "50" falls short by 10.
     */
    @SerializedName("market_delivery_fees")
    @Expose
    private String marketDeliveryFees;
    @SerializedName("market_min_order")
    @Expose
    private String marketMinOrder;
    @SerializedName("market_delivery_duration")
    @Expose
    private String marketDeliveryDuration;
    @SerializedName("price_per_km")
    @Expose
    private String price_per_km;
    /**
     * The rating is text, while reviewCount is an int that reads 0 when absent.
     */
    @SerializedName("market_rating")
    @Expose
    private String marketRating;
    @SerializedName("review_count")
    @Expose
    private int reviewCount;
    /**
     * Opening, closing and delivery-window times are raw strings, and this class does not check
     * their format.
     */
    @SerializedName("opening_time")
    @Expose
    private String openingTime;
    @SerializedName("closing_time")
    @Expose
    private String closingTime;
    @SerializedName("delivery_start_time")
    @Expose
    private String deliveryStartTime;
    @SerializedName("delivery_end_time")
    @Expose
    private String deliveryEndTime;
    /**
     * Open, busy and on-hold are separate flags, so a store can be open and busy at once; each
     * reads false when missing.
     */
    @SerializedName("is_open")
    @Expose
    private boolean open;
    @SerializedName("is_busy")
    @Expose
    private boolean busy;
    @SerializedName("on_hold")
    @Expose
    private boolean onHold;
    @SerializedName("featured")
    @Expose
    private boolean featured;
    @SerializedName("has_branches")
    @Expose
    private boolean hasBranches;
    @SerializedName("favourite")
    @Expose
    private boolean favourite;
    /**
     * The coupon fields are independent of accept_coupons in this class; nothing here clears them
     * when the flag is false.
     */
    @SerializedName("accept_coupons")
    @Expose
    private boolean accept_coupons;
    @SerializedName("coupon_code")
    @Expose
    private String couponCode;
    @SerializedName("coupon_title")
    @Expose
    private String couponTitle;
    @SerializedName("coupon_description")
    @Expose
    private String couponDescription;
    /**
     * The coupon amount is an int, unlike the string money fields, so it cannot hold a fractional
     * amount.
     */
    @SerializedName("coupon_amount")
    @Expose
    private int coupon_amount;
    /**
     * The three payment flags are independent, so any combination can arrive, including none.
     */
    @SerializedName("provide_atm")
    @Expose
    private boolean provide_atm;
    @SerializedName("provide_online_payment")
    @Expose
    private boolean provide_online_payment;
    @SerializedName("accept_wallet")
    @Expose
    private boolean acceptWallet;
    @SerializedName("can_quick_order")
    @Expose
    private boolean canQuickOrder;
    @SerializedName("can_quick_order_voice")
    @Expose
    private boolean canQuickOrderVoice;
    /**
     * 1 when customers may collect their order at the store.
     */
    @SerializedName("receive_from_shop")
    @Expose
    private int receive_from_shop;
    /**
     * 1 when the store delivers itself, 0 when the service's drivers deliver.
     */
    @SerializedName("vendor_delivery")
    @Expose
    private int vendor_delivery;
    @SerializedName("delivery_to_sb_hub")
    @Expose
    private boolean delivery_to_sb_hub;
    /**
     * Tax rate in percent as text, "0" for none.
     */
    @SerializedName("has_taxes")
    @Expose
    private String hasTaxes;
    @SerializedName("has_featured_products")
    @Expose
    private boolean hasFeaturedProducts;
    @SerializedName("has_onsale_products")
    @Expose
    private boolean hasOnsaleProducts;
    /**
     * All three special-offer values are text, the id included, so compare them as strings.
     */
    @SerializedName("special_offer")
    @Expose
    private String special_offer;
    @SerializedName("special_offer_price")
    @Expose
    private String special_offer_price;
    @SerializedName("special_offer_id")
    @Expose
    private String special_offer_id;
    @SerializedName("sales_commission")
    @Expose
    private String sales_commission;
    @SerializedName("locale")
    @Expose
    private String locale;
    /**
     * Categories, featured products and offers are filled by the app from their own requests.
     */
    private List<Category> categories;
    private List<Product> featuredProducts;
    private List<Product> offers;

    public Integer getId() {
        return id;
    }

    /**
     * Named setID, not setId; it lets code build a bare store that holds only an id.
     */
    public void setID(Integer id) {
        this.id = id;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketLogo() {
        return marketLogo;
    }

    public List<String> getVendor_images() {
        return vendor_images;
    }

    public String getVendor_description() {
        return vendor_description;
    }

    public String getMarketNote() {
        return marketNote;
    }

    public String getMarketCat() {
        return marketCat;
    }

    public MarketAddress getMarketAddress() {
        return marketAddress;
    }

    public MarketCoords getMarketCoords() {
        return marketCoords;
    }

    public String getMap_shape() {
        return map_shape;
    }

    public List<String> getDeliveryAreas() {
        return deliveryAreas;
    }

    public String getMarketDeliveryFees() {
        return marketDeliveryFees;
    }

    public String getMarketMinOrder() {
        return marketMinOrder;
    }

    public String getMarketDeliveryDuration() {
        return marketDeliveryDuration;
    }

    public String getPrice_per_km() {
        return price_per_km;
    }

    public String getMarketRating() {
        return marketRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isHasBranches() {
        return hasBranches;
    }

    public boolean isFavourite() {
        return favourite;
    }

    /**
     * Lets a screen flip the favourite flag locally; this class does not send the change anywhere.
     */
    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isAccept_coupons() {
        return accept_coupons;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public int getCoupon_amount() {
        return coupon_amount;
    }

    public boolean isProvide_atm() {
        return provide_atm;
    }

    public boolean isProvide_online_payment() {
        return provide_online_payment;
    }

    public boolean isAcceptWallet() {
        return acceptWallet;
    }

    public boolean isCanQuickOrder() {
        return canQuickOrder;
    }

    public boolean isCanQuickOrderVoice() {
        return canQuickOrderVoice;
    }

    /**
     * Returns the raw int despite the is-prefix; compare it with 1 to test whether collecting at
     * the store is allowed.
     */
    public int isReceive_from_shop() {
        return receive_from_shop;
    }

    /**
     * Returns the int unchanged, so any value other than 0 or 1 also passes through as it is.
     */
    public int isVendor_delivery() {
        return vendor_delivery;
    }

    public boolean getDelivery_to_sb_hub() {
        return delivery_to_sb_hub;
    }

    /**
     * Returns the tax rate text despite the is-prefix. Parse it to a number: "14" on a 200
     * subtotal gives 200 * 14 / 100 = 28 tax, and "0" gives none.
     */
    public String isHasTaxes() {
        return hasTaxes;
    }

    public boolean isHasFeaturedProducts() {
        return hasFeaturedProducts;
    }

    public boolean isHasOnsaleProducts() {
        return hasOnsaleProducts;
    }

    public String getSpecial_offer() {
        return special_offer;
    }

    public String getSpecial_offer_price() {
        return special_offer_price;
    }

    public String getSpecial_offer_id() {
        return special_offer_id;
    }

    public String getSales_commission() {
        return sales_commission;
    }

    public String getLocale() {
        return locale;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * These three setters attach data fetched by other requests; on a fresh instance the matching
     * getters return null until the setters have run.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Product> getFeaturedProducts() {
        return featuredProducts;
    }

    public void setFeaturedProducts(List<Product> featuredProducts) {
        this.featuredProducts = featuredProducts;
    }

    public List<Product> getOffers() {
        return offers;
    }

    public void setOffers(List<Product> offers) {
        this.offers = offers;
    }
}
