package com.meltedor.android.userapp.ui.listener;

import java.util.List;

/**
 * Receives the filter values currently selected.
 */
public interface onSelectedFilters {
    void getSelectedFilters(List<String> selectedFilters);
}
