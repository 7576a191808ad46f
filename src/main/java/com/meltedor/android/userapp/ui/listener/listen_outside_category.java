package com.meltedor.android.userapp.ui.listener;

/**
 * Told the position of an area category picked on the home screen.
 */
public interface listen_outside_category {
    void listen_outside_category(int position);
}
