/*
 * Gson fills a product from the store's JSON, and the getters only read it; nothing here changes a
 * field after parsing. The nested Store also implements Serializable, as Image does, so the whole
 * product can be written into an Intent. Boolean flags read false and the id reads 0 when their
 * keys are absent.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A store product. Prices are decimal strings; type is "simple" or "variable"; stock status is
 * "instock" or "outofstock". Serializable, as screens pass it in Intents.
 */
public class Product implements Serializable {

    @SerializedName("id")
    @Expose
    private int id;
    /**
     * The shown name is the part after the first "-".
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("short_description")
    @Expose
    private String shortDescription;
    /**
     * Prices arrive as text and must be parsed before any arithmetic; Double.parseDouble throws on
     * an empty string or null.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("regular_price")
    @Expose
    private String regularPrice;
    @SerializedName("sale_price")
    @Expose
    private String salePrice;
    @SerializedName("on_sale")
    @Expose
    private boolean onSale;
    @SerializedName("manage_stock")
    @Expose
    private boolean manageStock;
    /**
     * Boxed, so a JSON null or a missing key stays null instead of becoming 0; check it before
     * unboxing.
     */
    @SerializedName("stock_quantity")
    @Expose
    private Integer stockQuantity;
    @SerializedName("stock_status")
    @Expose
    private String stockStatus;
    /**
     * A single image string kept apart from the images list below.
     */
    @SerializedName("main_image")
    @Expose
    private String mainImage;
    @SerializedName("images")
    @Expose
    private List<Image> images;
    @SerializedName("store")
    @Expose
    private Store store;
    /**
     * Whether the product's store is open now.
     */
    @SerializedName("is_open")
    @Expose
    private boolean open;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public boolean getOnSale() {
        return onSale;
    }

    public boolean getManageStock() {
        return manageStock;
    }

    public Integer getStockQuantity() {
        return stockQuantity;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public String getMainImage() {
        return mainImage;
    }

    public List<Image> getImages() {
        return images;
    }

    public Store getStore() {
        return store;
    }

    /**
     * Holds the state of the store when the product was fetched; nothing in this class refreshes
     * it afterwards.
     */
    public boolean isOpen() {
        return open;
    }

    /**
     * The store selling a product, named by its id.
     */
    public static class Store implements Serializable {

        /**
         * Boxed, so a store block without an id returns null here.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
