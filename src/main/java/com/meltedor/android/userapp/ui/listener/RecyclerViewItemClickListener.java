package com.meltedor.android.userapp.ui.listener;

import android.view.View;

/**
 * Told which row of a category list was tapped.
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
