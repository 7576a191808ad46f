/*
 * Callback with no data that signals the market category list changed.
 */
package com.meltedor.android.userapp.model.listener;

public interface IMarketCategoriesObserver {
    void onCategoriesListChanged();
}
