package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.meltedor.android.userapp.model.data.Area;

import java.util.List;

/**
 * Spinner of delivery states. It shows the caller's list itself, so entries added to that list
 * later appear after notifyDataSetChanged.
 */
public class StateSpinnerAdapter extends ArrayAdapter<Area> {

    public StateSpinnerAdapter(Context context, int textViewResourceId, List<Area> areas) {
        super(context, textViewResourceId, areas);
    }

    public Area getItemData(int position) {
        return getItem(position);
    }
}
