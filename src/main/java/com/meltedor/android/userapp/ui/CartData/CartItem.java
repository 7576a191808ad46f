package com.meltedor.android.userapp.ui.CartData;

import androidx.room.Entity;

/**
 * One cart row, stored by Room: a product (or one variation of it) with its quantity. A row is
 * keyed by product id and variation id together.
 */
@Entity(primaryKeys = {"id", "variation"})
public class CartItem {
    public int id;
    /** Variation id; 0 or -1 when the product has no variation. */
    public int variation;
    public int quantity;
    /** Unit price. */
    public float price;
    /** Line total when the row was made: unit price times quantity. */
    public float Price_Is;
    public String name;
    public String Image;
    public String Variation_txt;
    public String description;
    public String shortDescription;
    public String regularPrice;
    public String salePrice;
    public String type;
}
