package com.meltedor.android.userapp.ui.listener;

/**
 * Told the position of the shop row picked in a product list grouped by shop.
 */
public interface TitlePositionListener {
    void OnSelectedIt(int position);
}
