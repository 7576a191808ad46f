package com.meltedor.android.userapp.ui.listener;

/**
 * Told the position of an area category picked above the vendor list.
 */
public interface listen_to_change_category {
    void change_category(int position);
}
