/*
 * Shows category entries as an icon and a label, and draws the label at global_position in the
 * primary color. Row 0 is always shown as an "all categories" row: its label and icon are replaced
 * by a localized string and a language-specific image URL. A tap only reports the row position to
 * listen.change_category. global_position is set only in the constructor, so the highlight moves
 * only when a new adapter is created.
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
import com.meltedor.android.userapp.ui.listener.listen_to_change_category;

import java.util.List;
import java.util.Locale;

public class AllCategoriesAdapter extends RecyclerView.Adapter<AllCategoriesAdapter.ViewHolder> {

    Context context;
    List<display_value_item> list;
    int global_position = 0;
    listen_to_change_category listen;

    public AllCategoriesAdapter(Context context , List<display_value_item> list ,int position,listen_to_change_category listen){
        this.context = context;
        this.global_position = position;
        this.list = list;
        this.listen = listen;
    }
    @NonNull
    @Override
    public AllCategoriesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item ,parent ,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AllCategoriesAdapter.ViewHolder holder, int position) {
        // Both colors are set on every bind, because recycled views keep their last text color.
        if(global_position == position){
            holder.text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.text.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.text.setText(list.get(position).getDisplay());
        // Every row loads its list icon first. For row 0 the label and icon are then replaced, but
        // only for "en" or "ar"; any other language keeps the icon from list item 0.
        Glide.with(context).asBitmap().load(list.get(position).getIcon_inside()).into(holder.cat_icon);
        if(position == 0){
            holder.text.setText(context.getResources().getString(R.string.alll));
            if(Locale.getDefault().getLanguage().equals("en")){
                Glide.with(context).asBitmap().load("https://grocery.example/wp-content/uploads/2020/10/all_categories_en.png").into(holder.cat_icon);
            }else if(Locale.getDefault().getLanguage().equals("ar")){
                Glide.with(context).asBitmap().load("https://grocery.example/wp-content/uploads/2020/10/all_categories_ar.png").into(holder.cat_icon);
            }
        }
        // A new listener is set on every bind and captures the position this row was bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listen.change_category(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list item; row 0 still uses list item 0, with its display text replaced.
        return list.size();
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
