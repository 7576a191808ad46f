package com.meltedor.android.userapp.ui.listener;

import com.meltedor.android.userapp.model.AreasModel;

/**
 * Receives the supported cities and areas.
 */
public interface onGetAreasReady {
    void onAreasReady(AreasModel areasModel);
}
