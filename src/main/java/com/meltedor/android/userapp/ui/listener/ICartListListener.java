package com.meltedor.android.userapp.ui.listener;

import com.meltedor.android.userapp.ui.CartData.CartItem;

/**
 * Receives quantity changes and removals of cart rows.
 */
public interface ICartListListener {
    void onQuantityChange(CartItem item, int quantity, boolean increment);

    void onRemoveItem(CartItem item);
}
