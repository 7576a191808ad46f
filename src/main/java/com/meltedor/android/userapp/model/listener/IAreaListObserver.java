/*
 * Callback with no data that signals the area list is ready.
 */
package com.meltedor.android.userapp.model.listener;

public interface IAreaListObserver {
    void onAreaListReady();
}
