/*
 * Shows store categories as tiles in a RecyclerView grid, each with a label and an icon loaded by
 * Glide. The fixed tile height is applied when a view holder is created, not on each bind. Taps
 * report the holder's current adapter position, so the listener has to look the category up in the
 * same list this adapter holds.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.display_value_item;
import com.meltedor.android.userapp.ui.listener.listen_outside_category;

import java.util.List;

/**
 * Home grid of store categories. Every tile is cellHeight pixels high, and a tap reports the
 * tile's position in the list to the listener.
 */
public class AllCategoriesOutsideAdapter extends RecyclerView.Adapter<AllCategoriesOutsideAdapter.ViewHolder> {

    private final Context context;
    private final List<display_value_item> list;
    private final listen_outside_category listen;
    /**
     * Pixel height forced on each tile; the caller computes it, and zero or less means no
     * override.
     */
    private final int cellHeight;

    public AllCategoriesOutsideAdapter(Context context, List<display_value_item> list, listen_outside_category listen, int cellHeight) {
        this.context = context;
        this.list = list;
        this.listen = listen;
        this.cellHeight = cellHeight;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        // A non-positive height (list not measured yet) keeps the layout's own height.
        if (cellHeight > 0) {
            // This changes the inflated view's params in place; it works because inflating with
            // the parent gives the view layout params.
            view.getLayoutParams().height = cellHeight;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        display_value_item item = list.get(position);
        holder.text.setText(item.getDisplay());
        // asBitmap decodes the icon as a still bitmap, so animated images show a single frame.
        Glide.with(context).asBitmap().load(item.getIcon_inside()).into(holder.cat_icon);
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition is read at click time rather than from the bind-time position, so
            // the position stays right after items move; NO_POSITION is skipped during pending
            // layout changes.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listen.listen_outside_category(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid rather than failing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView cat_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            cat_icon = itemView.findViewById(R.id.cat_icon);
        }
    }
}
