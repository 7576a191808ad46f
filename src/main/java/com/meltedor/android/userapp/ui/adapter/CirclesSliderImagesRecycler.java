/*
 * Draws a row of dot indicators, one for each slider image. There are size dots; the one at index
 * selected uses image_gray and all the others use image_white. Nothing in this class changes
 * either value after construction.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;

public class CirclesSliderImagesRecycler extends RecyclerView.Adapter<CirclesSliderImagesRecycler.ViewHolder> {

    int selected ;
    int size ;
    Context context;

    public CirclesSliderImagesRecycler(Context context,int size, int selected) {
        this.selected = selected;
        this.size = size;
        this.context = context;
    }

    @NonNull
    @Override
    public CirclesSliderImagesRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_point, parent, false);
        return new CirclesSliderImagesRecycler.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CirclesSliderImagesRecycler.ViewHolder holder, int position) {
        // If selected lies outside 0 to size - 1, every dot is white.
        if (position == selected){
            holder.image_is.setImageResource(R.drawable.image_gray);
        }
        else holder.image_is.setImageResource(R.drawable.image_white);

    }

    @Override
    public int getItemCount() {
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_is;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each dot is an image_point layout whose image view has the id image.
            image_is = itemView.findViewById(R.id.image);

        }

    }
}
