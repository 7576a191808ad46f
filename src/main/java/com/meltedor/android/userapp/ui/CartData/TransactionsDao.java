/*
 * Room generates the code for these queries against the CartItem table. Rows are addressed by the
 * composite key (id, variation), so each lookup, update and single delete takes both values.
 */
package com.meltedor.android.userapp.ui.CartData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Room access to the cart rows; a row is found by product id and variation id.
 */
@Dao
public interface TransactionsDao {
    @Query("SELECT * FROM CartItem")
    List<CartItem> getAll();

    @Insert
    void insertAll(CartItem... items);

    /**
     * The return type is a single entity, so this returns null when no row matches.
     */
    @Query("SELECT * FROM CartItem WHERE id = :productId AND variation = :variation LIMIT 1")
    CartItem FindCartItemById(int productId, int variation);

    /**
     * Only quantity changes; Price_Is keeps the total from when the row was made.
     */
    @Query("UPDATE CartItem SET quantity = :quantity WHERE id = :productId AND variation = :variation")
    void UpdateCartQuantity(int quantity, int productId, int variation);

    @Query("DELETE FROM CartItem WHERE id = :productId AND variation = :variation")
    void delete(int productId, int variation);

    @Query("DELETE FROM CartItem")
    void deleteAll();
}
