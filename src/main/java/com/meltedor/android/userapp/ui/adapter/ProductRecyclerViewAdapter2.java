/*
 * Shows products as cards in a caller-chosen layout, also telling a TitlePositionListener which
 * shop section was tapped. The constructor fixes the layout and the shop position. setProductList
 * copies the products, and the listeners and Glide manager are set separately. Each bind fills in
 * the name, the old and current price, the remaining stock, the image and the out-of-stock
 * overlay. A click first reports pos_shop, then, for an in-stock product, adds it to the cart or
 * opens its details.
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
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.ui.listener.TitlePositionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for Product items in one shop section, identified by pos_shop.
 */
public class ProductRecyclerViewAdapter2 extends RecyclerView.Adapter<ProductRecyclerViewAdapter2.ProductView> {

    /**
     * Owned by the adapter; replaced by clearing and copying in setProductList.
     */
    List<Product> productList = new ArrayList<>();

    private IProductListListener listener;
    private TitlePositionListener listener_pos;

    private int layoutId;
    /**
     * Fixed per adapter, so every row reports the same shop position when clicked.
     */
    private int pos_shop;
    private RequestManager mGlideManager;

    public ProductRecyclerViewAdapter2(int layoutId, int pos_shop) {
        this.layoutId = layoutId;
        this.pos_shop = pos_shop;
    }

    /**
     * A null argument leaves the list empty; every row is then redrawn.
     */
    public void setProductList(List<Product> productList) {
        this.productList.clear();
        if (productList != null) {
            this.productList.addAll(productList);
        }
        super.notifyDataSetChanged();
    }

    public void setProductListListener(IProductListListener listener) {
        this.listener = listener;
    }

    public void setProductWithTitleListener(TitlePositionListener listener) {
        this.listener_pos = listener;
    }

    public void setGlideManager(RequestManager manager) {
        this.mGlideManager = manager;
    }

    @NonNull
    @Override
    public ProductView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The product listener in use at creation time is stored in the holder, so
        // setProductListListener must come before rows are created.
        return new ProductView(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductView holder, int position) {
        Product product = productList.get(position);
        holder.product = product;

        // For a name with a hyphen, only the piece between the first and second hyphen shows, so
        // "X-Y-Z" shows "Y"; both locale branches take that piece.
        if(product.getName().contains("-")){
            if (Locale.getDefault().getLanguage().equals("ar")) {
                holder.productName.setText(product.getName().split("-", -1)[1]);
            } else {
                holder.productName.setText(product.getName().split("-", -1)[1]);
            }
        }else {

            holder.productName.setText(product.getName());
        }
        Log.e("ttt", product.getType()+"cccc");
        Log.e("ttt", product.getOnSale()+"ooo");

        // Products on sale show the regular price, formatted and struck through, in the old-price
        // card; others hide that card.
        if (product.getOnSale() == false) {
            holder.itemView.findViewById(R.id.tv_product_price_old_cardView).setVisibility(View.GONE);
        } else {
            String value = holder.productOldPrice.getContext().getString(R.string.price, product.getRegularPrice());
            holder.productOldPrice.setText(value);
            holder.productOldPrice.setPaintFlags( holder.productOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.findViewById(R.id.tv_product_price_old_cardView).setVisibility(View.VISIBLE);
        }

        holder.productPrice.setVisibility(View.VISIBLE);


        Log.e("DDDDDDDDD", product.getPrice() +"price");
        // Managed stock shows the remaining quantity in an Arabic phrase; unmanaged stock hides
        // the quantity container.
        if (product.getManageStock()) {
            holder.quantity.setText("المتبقي " + product.getStockQuantity() + " فقط");
            holder.itemView.findViewById(R.id.quantity_container).setVisibility(View.VISIBLE);

        }else{
            holder.itemView.findViewById(R.id.quantity_container).setVisibility(View.GONE);
        }



        // Variable products get a fixed Arabic label in place of a price; products of any other
        // type or with no type show the formatted price.
        if(product.getType() != null){
            Log.e("DDDDDDDDD", product.getPrice() +"price");

            if(product.getType().equals("variable")){
                Log.e("DDDDDDDDD1", product.getPrice() +"price");
                holder.productPrice.setText("السعر حسب الطلب");
            }else {
                Log.e("DDDDDDDDD2", product.getPrice() +"price");
                String value = holder.productPrice.getContext().getString(R.string.price, product.getPrice());
                holder.productPrice.setText(value);
            }
        }else {
            String value = holder.productPrice.getContext().getString(R.string.price, product.getPrice());
            holder.productPrice.setText(value);
        }


        // Image choice: the main image when it is non-empty, else the first entry of images. With
        // an empty images list, the current market logo is used when the product belongs to
        // App.SelectedSuperMarket, and the ic_super_be drawable otherwise. Nothing loads without a
        // RequestManager.
        if (this.mGlideManager != null) {
            if (product.getMainImage() != null && !product.getMainImage().isEmpty()) {
                mGlideManager.load(product.getMainImage()).into(holder.productImage);
            } else if (product.getImages() != null) {
                if (product.getImages().size() == 0) {
                    if(product.getStore().getId().equals(App.SelectedSuperMarket.getId()))
                        mGlideManager.load(App.CurrentMarketLogo).into(holder.productImage);
                    else
                        holder.productImage.setImageResource(R.drawable.ic_super_be);
                } else {
                    mGlideManager.load(product.getImages().get(0).getSrc()).into(holder.productImage);
                }
            }
        }
        /**Check if product is available to purchase or not*/
        if(product.getStockStatus().equals("outofstock")){
            holder.itemView.findViewById(R.id.available_continer).setVisibility(View.VISIBLE);
        }else {
            holder.itemView.findViewById(R.id.available_continer).setVisibility(View.GONE);
        }

        Log.e("DDDAAAA", product.getStockStatus() +",NMAE:"+product.getName());
    }

    @Override
    public int getItemCount() {

        return productList.size();
    }


    /**
     * Holds the row's views and bound product, and handles taps on the add-to-cart icon and the
     * whole row.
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

            productName = itemView.findViewById(R.id.tv_product_name);
            productPrice = itemView.findViewById(R.id.tv_product_price);
            productOldPrice = itemView.findViewById(R.id.tv_product_price_old);
            productImage = itemView.findViewById(R.id.iv_product_logo);
            quantity = itemView.findViewById(R.id.quantity);
            ImageView btnWishList = itemView.findViewById(R.id.iv_add_to_cart);
            btnWishList.setOnClickListener(this);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        /**
         * Every tap first reports this adapter's shop position when a title listener is set,
         * whatever the stock. Only "instock" products go further: the icon on a typed,
         * non-variable product adds it to the cart, and any other tap opens the details.
         */
        @Override
        public void onClick(View view) {

            if(listener_pos != null ){
                listener_pos.OnSelectedIt(pos_shop);
            }
            /**Check if product is available to purchase or not*/
            if(product.getStockStatus().equals("instock")){
                if (view.getId() == R.id.iv_add_to_cart && product.getType() != null && !product.getType().equals("variable")) {
                    listener.addToCart(product);
                    Log.e("PriceIs!", String.valueOf(product.getPrice()));

                } else {
                    listener.showProductDetails(product);
                }
            }

        }
    }
}
