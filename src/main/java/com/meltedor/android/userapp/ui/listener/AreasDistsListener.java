package com.meltedor.android.userapp.ui.listener;

/**
 * Told when an area or district row of the area lists is tapped.
 */
public interface AreasDistsListener {
    void onItemClick();
}
