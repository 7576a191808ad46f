/*
 * Feeds a spinner from the areas list: getCount and getItem read that list instead of the
 * ArrayAdapter's own storage, which the constructor leaves empty.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CitySpinnerAdapter extends ArrayAdapter<String> {
	private List<String> areas;

	@Override
	public int getCount() {
		return areas.size();
	}

	public CitySpinnerAdapter(Context context,
			int textViewResourceId, List<String> areas) {
		super(context, textViewResourceId);
		this.areas = areas;
	}

	@Override
	public String getItem(int position) {
		return areas.get(position);
	}


}
