/*
 * Shows categories as rows with a name and an image and forwards taps to a listener by adapter
 * position. Images load through an optional Glide RequestManager set from outside; without one, or
 * without an image URL, a row shows the grey logo. setCategories replaces the list reference and
 * redraws every row, and getItem maps a tapped position back to its Category.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.ui.listener.RecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.CategoryView> {


    /**
     * Starts empty so counts work before setCategories is called; setCategories may store null,
     * which getItemCount treats as empty.
     */
    private List<Category> categories = new ArrayList<>();
    private RecyclerViewItemClickListener mClickListener;
    private RequestManager mGlideManager;

    public void setGlideManager(RequestManager glideManager) {
        this.mGlideManager = glideManager;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void onItemClickListener(RecyclerViewItemClickListener clickListener) {

        this.mClickListener = clickListener;
    }

    @NonNull
    @Override
    public CategoryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_item, parent, false);
        return new CategoryView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryView holder, int position) {
        Category category = categories.get(position);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.logo_grey);
        holder.categoryName.setText(category.getCatName());
        if (mGlideManager != null && category.getCatImage() != null && !category.getCatImage().isEmpty()) {
            // The placeholder options keep the grey logo visible until the download completes.
            mGlideManager.load(category.getCatImage()).apply(options).into(holder.categoryIcon);
        } else {
            if (mGlideManager != null) {
                // Clearing cancels any pending load on a recycled view; otherwise that load could
                // finish later and replace the logo with another category's image.
                mGlideManager.clear(holder.categoryIcon);
            }
            holder.categoryIcon.setImageResource(R.drawable.logo_grey);
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public class CategoryView extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView categoryName;
        ImageView categoryIcon;

        public CategoryView(@NonNull View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.tv_category_name);
            categoryIcon = itemView.findViewById(R.id.iv_category_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns NO_POSITION (-1) while a removal is pending layout; such a
            // tap is ignored.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * index is an adapter position, as passed to onItemClick; an out-of-range index throws from
     * List.get.
     */
    public Category getItem(int index)
    {
        return categories.get(index);
    }
}
