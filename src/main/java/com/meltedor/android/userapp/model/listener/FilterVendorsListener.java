/*
 * Callback that receives the vendor list once a filter has produced it.
 */
package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.data.SuperMarket;

import java.util.List;

public interface FilterVendorsListener {
    void onFilterVendorsReady(List<SuperMarket> vendors);
}
