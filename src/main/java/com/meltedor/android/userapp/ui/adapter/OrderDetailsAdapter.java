/*
 * Shows a list of order lines, each with its name, its subtotal and a quantity-times-unit-price
 * line. The constructor keeps the caller's list reference rather than a copy, so edits to it
 * appear after the adapter is notified.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.OrderDetailsModel;

import java.util.List;
import java.util.Locale;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ProductView> {


    List<OrderDetailsModel> productList;
    Context context;

    public OrderDetailsAdapter(Context context, List <OrderDetailsModel> productList) {
        this.productList = productList;
        this.context = context;
    }



    @Override
    public ProductView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_item, parent, false);
        return new ProductView(itemView);

    }

    @Override
    public void onBindViewHolder(ProductView holder, int position) {

        OrderDetailsModel productItem = productList.get(position);
        holder.productName.setText(productItem.getName());
        // The subtotal string is parsed and turned back into a string for R.string.price. For
        // example, "25" is shown as "25.0".
        float priceNormal = Float.parseFloat(productItem.getSubtotal());
        // For Price with EGP
        String priceWithEGP = holder.productPrice.getContext().getString(R.string.price, String.valueOf(priceNormal));

        holder.productPrice.setText(priceWithEGP);
        // The unit price is the subtotal divided by the quantity: 25 over 2 gives 12.5, shown as
        // "12.50". With float division, a zero quantity gives Infinity rather than an exception.
        Float nn = Float.parseFloat(productItem.getSubtotal()) / productItem.getQuantity();
        // The text is built from the quantity, a unit label, the unit price and a currency label.
        // Locale.ENGLISH keeps Western digits and a dot as the decimal point.
        holder.count.setText(productItem.getQuantity() + " " + "وحدة x" + " " + String.format(Locale.ENGLISH, "%.2f", nn) + " " + "جنيه");
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class ProductView extends RecyclerView.ViewHolder {


        private TextView productName;
        private TextView productPrice;
        private TextView count;


        public ProductView(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            count = itemView.findViewById(R.id.count);
        }
    }
}
