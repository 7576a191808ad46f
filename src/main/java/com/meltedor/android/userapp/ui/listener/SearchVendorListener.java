package com.meltedor.android.userapp.ui.listener;

import com.meltedor.android.userapp.model.data.SuperMarket;

import java.util.List;

/**
 * Receives the vendor list found by a vendor search.
 */
public interface SearchVendorListener {
    void onSearchVendorListReady(List<SuperMarket> vendors);
}
