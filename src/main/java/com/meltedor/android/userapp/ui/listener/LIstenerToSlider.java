package com.meltedor.android.userapp.ui.listener;

/**
 * Told the category code of a tapped slider image.
 */
public interface LIstenerToSlider {
    void ListenerToSlider(String catCode);
}
