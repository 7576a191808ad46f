/*
 * Lists cart items on the checkout screen, each with an image, a name, a line total and a
 * quantity-times-unit-price line. setCartItems replaces the list reference and redraws every row.
 * A Glide RequestManager must be set before the first bind, because binding loads each image
 * through it. Bound holders are marked non-recyclable, so their views are not returned to the pool
 * for reuse.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.listener.ICartListListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckoutItemsAdapter extends RecyclerView.Adapter<CheckoutItemsAdapter.CartItemView> {

    private RequestManager mGlideManager;
    private ICartListListener listListener;
    List<CartItem> items=new ArrayList<>();

    public void setGlideManager(RequestManager glideManager)
    {
        this.mGlideManager = glideManager;
    }

    public void setListListener(ICartListListener listener) {
        this.listListener = listener;
    }

    public void setCartItems(List<CartItem> item)
    {
        this.items = item;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CartItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_items, parent, false);
        return new CartItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartItemView holder, int position) {
        CartItem item = items.get(position);
        // The holder keeps the bound CartItem, replaced on each bind.
        holder.item = item; 
        mGlideManager.load(item.Image).into(holder.productImage); 
        holder.productName.setText(item.name);
        holder.setIsRecyclable(false);

        // For hyphenated names only the second part is shown, whatever the language. For example,
        // "A-B-C" shows "B". A name ending in its only hyphen splits into one part and is shown
        // whole.
        if (item.name.split("-").length > 1) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            if (language.equals("ar")) {
                holder.productName.setText(item.name.split("-")[1]);
            } else {
                holder.productName.setText(item.name.split("-")[1]);
            }
        } else {
            holder.productName.setText(item.name);
        }

        // Variation_txt must be non-null; a non-empty value is appended in parentheses, so "B"
        // with "Large" shows "B(Large)".
        if (!item.Variation_txt.equals("")){
            holder.productName.setText(holder.productName.getText().toString() + "("+ item.Variation_txt +")");
        }
            // The line total is unit price times quantity as a float: for example, 12.5 × 3 =
            // 37.5, which is formatted as "37.50" and placed in the R.string.price template.
            // Locale.ENGLISH keeps a dot as the decimal separator on any device locale.
            float total = item.price * item.quantity;
            Log.e("Price6", String.valueOf(total));

            DecimalFormat df = new DecimalFormat("#.##");

            String formattedPrice = holder.productPrice.getContext().getString(R.string.price,String.format(Locale.ENGLISH, "%.02f", total));
             Log.e("Price6", String.valueOf(formattedPrice));
            holder.productPrice.setText(formattedPrice);
            // Built by concatenation with fixed Arabic labels rather than a string resource; for
            // example, quantity 3 and price 12.5 give "3", a unit label, "x12.50" and a currency
            // label.
            holder.quantity.setText(item.quantity + " وحدةx" + String.format(Locale.ENGLISH, "%.2f", item.price)+"جنيه");

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CartItemView extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView quantity;
        CartItem item;

        public CartItemView(@NonNull View itemView) {
            super(itemView);
            quantity = itemView.findViewById(R.id.np_cart_product_quantity);
            productImage = itemView.findViewById(R.id.iv_cart_product_image);
            productName = itemView.findViewById(R.id.tv_cart_product_name);
            productPrice = itemView.findViewById(R.id.tv_cart_product_price);


        }
    }
}
