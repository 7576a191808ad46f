package com.meltedor.android.userapp.ui.listener;

/**
 * Told when an order image at a position is to be changed or removed.
 */
public interface lisen_to_image_changed {
    void OnChangeImage(int position);

    void OnRemoveImage(int position);
}
