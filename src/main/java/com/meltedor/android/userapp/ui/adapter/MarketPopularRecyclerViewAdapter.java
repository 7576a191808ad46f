/*
 * Shows a market's popular products as rows with a name, a formatted price and an image.
 * setMarketPopulars copies the given products into the adapter's own list, treats null as empty,
 * and redraws every row. setGlideManager supplies the image loader; without it, images are
 * skipped.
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
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.MarketPopularProduct;

import java.util.ArrayList;
import java.util.List;

public class MarketPopularRecyclerViewAdapter extends RecyclerView.Adapter<MarketPopularRecyclerViewAdapter.ProductView> {
    /**
     * The list starts empty, so no rows appear until setMarketPopulars is called.
     */
    List<MarketPopularProduct> productList = new ArrayList<>();
    private RequestManager mGlideManager;

    public void setMarketPopulars(List<MarketPopularProduct> marketPopularProducts) {
        this.productList.clear();
        if (marketPopularProducts != null)
            this.productList.addAll(marketPopularProducts);
        // Redraws all rows, since no finer change is worked out between the old and new lists.
        MarketPopularRecyclerViewAdapter.super.notifyDataSetChanged();
    }

    public void setGlideManager(RequestManager manager) {
        this.mGlideManager = manager;
    }

    @NonNull
    @Override
    public ProductView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_list_item, parent, false);

        return new ProductView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductView holder, int position) {
        MarketPopularProduct marketPopularProduct = productList.get(position);
        holder.productName.setText(marketPopularProduct.getName());
        // The price is passed as the format argument of the price string resource, so that
        // resource decides the currency text and where it goes.
        String priceString = holder.productPrice.getContext().getString(R.string.price, marketPopularProduct.getPrice());
        holder.productPrice.setText(priceString);
       // Images load only when a manager is set; without one, a recycled row keeps its earlier
       // image.
       if (mGlideManager != null)
        mGlideManager.load(marketPopularProduct.getImage()).into(holder.productImage);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class ProductView extends RecyclerView.ViewHolder {
        private TextView productName;
        private ImageView productImage;
        private TextView productPrice;

        public ProductView(@NonNull View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.tv_product_name);
            productPrice = itemView.findViewById(R.id.tv_product_price);
            productImage = itemView.findViewById(R.id.iv_product_logo);
        }
    }
}
