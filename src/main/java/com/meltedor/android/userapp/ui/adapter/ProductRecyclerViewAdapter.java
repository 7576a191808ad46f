/*
 * Shows products as cards, with the row layout chosen by the caller, and forwards taps to an
 * IProductListListener. setProductList copies the products into the adapter's own list, and each
 * bind fills in the name, the price, the strike-through old price, the remaining stock, the image
 * and the out-of-stock and closed overlays. Images load only after setGlideManager has supplied a
 * Glide RequestManager. A click on a product that is in stock and open either adds it to the cart
 * or asks for its details, depending on which view was tapped and on the product type.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.listener.IProductListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for Product items; the layout passed to the constructor must contain every view id the
 * holder and the bind look up.
 */
public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ProductView> {

    /**
     * Owned by the adapter: setProductList clears it and copies into it rather than keeping the
     * caller's list.
     */
    List<Product> productList = new ArrayList<>();

    /**
     * Handed to each holder when it is created, so it must be set before rows are created for
     * clicks to reach it.
     */
    private IProductListListener listener;

    private int layoutId;
    private RequestManager mGlideManager;


    public ProductRecyclerViewAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * A null argument leaves the list empty. The full refresh redraws every row.
     */
    public void setProductList(List<Product> productList) {
        this.productList.clear();
        if (productList != null) {
            Log.e("resHere", "hh" + productList.size());
            this.productList.addAll(productList);
        }
        super.notifyDataSetChanged();
    }

    public void setProductListListener(IProductListListener listener) {
        this.listener = listener;
    }

    public void setGlideManager(RequestManager manager) {
        this.mGlideManager = manager;
    }

    @NonNull
    @Override
    public ProductView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ProductView(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductView holder, int position) {
        Product product = productList.get(position);
        holder.product = product;

        // When the product is not on sale, the old-price card is hidden. When it is on sale, the
        // regular price is formatted with R.string.price, struck through by adding
        // STRIKE_THRU_TEXT_FLAG to the existing paint flags, and shown.
        if (product.getOnSale() == false) {
            holder.itemView.findViewById(R.id.tv_product_price_old_cardView).setVisibility(View.GONE);
        } else {
            String value = holder.productOldPrice.getContext().getString(R.string.price, product.getRegularPrice());
            holder.productOldPrice.setText(value);
            holder.productOldPrice.setPaintFlags( holder.productOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.findViewById(R.id.tv_product_price_old_cardView).setVisibility(View.VISIBLE);
        }

        holder.productPrice.setVisibility(View.VISIBLE);

        // When stock is managed, shows the remaining quantity inside an Arabic phrase; otherwise
        // hides the quantity container.
        if (product.getManageStock()) {
            holder.quantity.setText("المتبقي " + product.getStockQuantity() + " فقط");
            holder.itemView.findViewById(R.id.quantity_container).setVisibility(View.VISIBLE);

        }else{
            holder.itemView.findViewById(R.id.quantity_container).setVisibility(View.GONE);
        }


        // For a name with a hyphen, shows only the piece between the first and second hyphen, so
        // "X-Y-Z" shows "Y". Both locale branches pick that same piece.
        if(product.getName().contains("-")){
            if (Locale.getDefault().getLanguage().equals("ar")) {
                holder.productName.setText(product.getName().split("-", -1)[1]);
            } else {
                holder.productName.setText(product.getName().split("-", -1)[1]);
            }
        }else {

            holder.productName.setText(product.getName());
        }

        /** check if the product is variable or not **/
        if(product.getType() != null){
            if(product.getType().equals("variable")){
                holder.productPrice.setText("السعر حسب الطلب");
            }else {
                String value = holder.productPrice.getContext().getString(R.string.price, product.getPrice().toString());
                holder.productPrice.setText(value);
            }
        } else {
            holder.productPrice.setText(holder.productPrice.getContext().getString(R.string.price, product.getPrice()));
        }


        // Image choice: the main image when it is non-empty. Failing that, the first entry of
        // images. With an empty images list, the current market logo is used when the product's
        // store is App.SelectedSuperMarket, and the sb_logo drawable otherwise. Without a
        // RequestManager no image is set.
        if (this.mGlideManager != null) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.sb_logo);
            if (product.getMainImage() != null && !product.getMainImage().isEmpty()) {
                mGlideManager.load(product.getMainImage()).fitCenter().placeholder(R.drawable.sb_logo).into(holder.productImage);
            } else if (product.getImages() != null) {
                if (product.getImages().size() == 0) {
                    if(product.getStore().getId().equals(App.SelectedSuperMarket.getId())){
                        mGlideManager.load(App.CurrentMarketLogo).fitCenter().placeholder(R.drawable.sb_logo).into(holder.productImage);
                    }else {
                        holder.productImage.setImageResource(R.drawable.sb_logo);
                    }
                } else {
                    mGlideManager.load(product.getImages().get(0).getSrc()).fitCenter().placeholder(R.drawable.sb_logo).into(holder.productImage);
                }
            }
        }
        /**Check if product is available to purchase or not*/
        if(product.getStockStatus().equals("outofstock")){
            holder.itemView.findViewById(R.id.available_continer).setVisibility(View.VISIBLE);
        }else {
            holder.itemView.findViewById(R.id.available_continer).setVisibility(View.GONE);
        }

        // A product that is not open shows the closed overlay.
        if(!product.isOpen()){
            Log.e("productClose", "product is CLosed!!");
            holder.itemView.findViewById(R.id.closed_product).setVisibility(View.VISIBLE);
        }else{
            Log.e("productClose", "product is Opened!!");
            holder.itemView.findViewById(R.id.closed_product).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        return productList.size();
    }


    /**
     * Holds the row's views and the product last bound to it, and handles taps on both the
     * add-to-cart icon and the whole row.
     */
    public class ProductView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView productName;
        private TextView productPrice;
        private TextView productOldPrice;
        private ImageView productImage;
        private IProductListListener listener;
        private Product product;
        private TextView quantity;

        public ProductView(@NonNull View itemView, IProductListListener listener) {
            super(itemView);

            quantity = itemView.findViewById(R.id.quantity);
            productName = itemView.findViewById(R.id.tv_product_name);
            productPrice = itemView.findViewById(R.id.tv_product_price);
            productOldPrice = itemView.findViewById(R.id.tv_product_price_old);
            productImage = itemView.findViewById(R.id.iv_product_logo);
            ImageView btnWishList = itemView.findViewById(R.id.iv_add_to_cart);
            // The same handler serves the icon and the row; onClick tells them apart by view id.
            btnWishList.setOnClickListener(this);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * Acts only when the product is "instock" and open. The add-to-cart icon adds a product
         * whose type is set and is not "variable". Every other tap, including the icon on a
         * variable product or on one with no type, opens the details.
         */
        @Override
        public void onClick(View view) {
            /**Check if product is available to purchase or not*/
            if(product.getStockStatus().equals("instock") && product.isOpen() == true){
                if (view.getId() == R.id.iv_add_to_cart && product.getType() != null && !product.getType().equals("variable")) {
                    listener.addToCart(product);
                } else {
                    listener.showProductDetails(product);
                }
            }

        }
    }
}
