/*
 * Lists filter options, each row showing its display text and an icon that Glide loads as a
 * bitmap. A tap replaces selectedFilters with a new list holding only the tapped option's value
 * and hands that list to the onSelectedFilters callback, so at most one filter is chosen at a
 * time.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.filterDataModel;
import com.meltedor.android.userapp.ui.listener.onSelectedFilters;

import java.util.ArrayList;
import java.util.List;

public class FilterParamsAdapter extends RecyclerView.Adapter<FilterParamsAdapter.ViewHolder> {
    List<filterDataModel> filterDataModels;
    Context context;
    /**
     * This list is rebuilt on every tap, so it never holds more than one value.
     */
    List <String> selectedFilters = new ArrayList<>();
    onSelectedFilters onSelectedFilters;

    public FilterParamsAdapter(List<filterDataModel> filterDataModels, Context context, onSelectedFilters onSelectedFilters1) {
        this.filterDataModels = filterDataModels;
        this.context = context;
        this.onSelectedFilters = onSelectedFilters1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_param_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(filterDataModels.get(position).getDisplay());
        // Glide loads asynchronously, so the icon may appear after the row is already shown.
        Glide.with(context).asBitmap().load(filterDataModels.get(position).getIcon())
                .into(holder.cat_icon);
    }

    @Override
    public int getItemCount() {
        return filterDataModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView cat_icon;
        TextView text;
        ConstraintLayout filterCon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.filterName);
            cat_icon = itemView.findViewById(R.id.imageView9);

            filterCon = itemView.findViewById(R.id.filterCon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // NO_POSITION means the row is no longer tied to adapter data, for example while
                // it is being removed, and indexing with it would fail.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // A fresh list is made before the add, so the callback receives a
                        // one-element list and never the previous selection.
                        selectedFilters =new ArrayList<>();
                selectedFilters.add( filterDataModels.get(getAdapterPosition()).getValue() );
                onSelectedFilters.getSelectedFilters(selectedFilters);
                // Index 0 exists because the list was just given one element.
                Log.e("checkFilter",selectedFilters.get(0));
        }
    }
}
