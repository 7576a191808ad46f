package com.meltedor.android.userapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.listener.ICartListListener;

/**
 * Cart rows: the checkout row (image, name, quantity and line total) plus buttons that step the
 * quantity by one unit or remove the line. Each step is told to the listener, which stores it.
 * Minus stops at one unit; the remove button takes the line out.
 */
public class CartRecyclerViewAdapter extends CheckoutItemsAdapter {

    private ICartListListener cartListener;

    @Override
    public void setListListener(ICartListListener listener) {
        super.setListListener(listener);
        this.cartListener = listener;
    }

    @NonNull
    @Override
    public CartItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CartItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CartItemView holder, int position) {
        super.onBindViewHolder(holder, position);
        CartItem item = items.get(position);
        holder.itemView.findViewById(R.id.btn_cart_plus).setOnClickListener(v -> step(holder, item, 1));
        holder.itemView.findViewById(R.id.btn_cart_minus).setOnClickListener(v -> {
            if (item.quantity > 1) {
                step(holder, item, -1);
            }
        });
        holder.itemView.findViewById(R.id.btn_cart_remove).setOnClickListener(v -> {
            if (cartListener != null) {
                cartListener.onRemoveItem(item);
            }
        });
    }

    private void step(CartItemView holder, CartItem item, int change) {
        item.quantity += change;
        if (cartListener != null) {
            cartListener.onQuantityChange(item, item.quantity, change > 0);
        }
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            notifyItemChanged(holder.getAdapterPosition());
        }
    }
}
