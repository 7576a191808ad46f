/*
 * Lists stores vertically, each row holding a store name over its own horizontally scrolling
 * ProductRecyclerViewAdapter2. The outer adapter passes both listeners and a Glide manager down to
 * each inner adapter, together with the row's position. This lets a product tap be traced back to
 * the store row it came from.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ShoppingList;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.ui.listener.TitlePositionListener;

import java.util.List;

/**
 * One row per store: the store's name over a horizontal strip of its products. Product taps go to
 * the product listener, after the row's position is reported through the title listener.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {

    private final Context context;
    private final List<ShoppingList> list;
    /**
     * Not called by this adapter itself; it is handed to every inner adapter, which reports
     * product taps to it.
     */
    private final IProductListListener productListener;
    /**
     * Also handed to each inner adapter, which receives the outer row position at construction.
     */
    private final TitlePositionListener titleListener;

    public ShoppingListAdapter(Context context, List<ShoppingList> list, IProductListListener productListener, TitlePositionListener titleListener) {
        this.context = context;
        this.list = list;
        this.productListener = productListener;
        this.titleListener = titleListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chain_markets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShoppingList shoppingList = list.get(position);
        holder.title.setText(shoppingList.getVendor_name());
        // A new inner adapter is built on every bind, so a recycled row never keeps the previous
        // store's products or position. For example, a row rebound from position 0 to position 3
        // gets a fresh adapter carrying 3.
        ProductRecyclerViewAdapter2 products = new ProductRecyclerViewAdapter2(R.layout.shopping_list_item, position);
        products.setProductListListener(productListener);
        products.setProductWithTitleListener(titleListener);
        products.setGlideManager(Glide.with(context));
        products.setProductList(shoppingList.getItems());
        // The layout manager is replaced on each bind as well, which resets the strip's horizontal
        // scroll for the reused view.
        holder.products.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.products.setAdapter(products);
    }

    @Override
    public int getItemCount() {
        // A null list shows no stores.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView products;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.chainName);
            products = itemView.findViewById(R.id.chains);
        }
    }
}
