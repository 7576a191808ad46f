/*
 * Renders a list of the user's orders as cards and routes taps to the details or rating screens.
 * The caller hands in the orders with setOrderList, and RecyclerView then calls onCreateViewHolder
 * and onBindViewHolder for each visible row. Binding fills in the order id, the store logo, the
 * date and the shop name. It colours and labels the status, logs a Firebase Analytics event for
 * the status, and decides whether the rate button or the "rated" marker shows. That choice checks
 * the current user's "rated_orders" metadata from ModelController. The tapped order reaches the
 * next screen through static fields on App.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.ui.activity.OrderDetailsView;
import com.meltedor.android.userapp.ui.activity.Rating.OrderRating;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that binds OrderResponse items to the order_item_new layout through OrderView holders.
 */
public class OrderRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecyclerViewAdapter.OrderView> {
    /**
     * Starts empty, so getItemCount is 0 until setOrderList runs; after that it is the caller's
     * own list object, not a copy.
     */
    List<OrderResponse> orderList = new ArrayList<>();
    /**
     * Used for Glide, for Firebase Analytics and for starting the details and rating activities.
     */
    Context context;
    public OrderRecyclerViewAdapter(Context context){
        this.context = context;
    }
    /**
     * Keeps the passed reference, so later changes the caller makes to that list show up on the
     * next bind; notifyDataSetChanged rebinds every row.
     */
    public void setOrderList(List<OrderResponse> orderList){
        this.orderList = orderList;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public OrderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false because RecyclerView attaches the row view itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_new, parent, false);
        return new OrderView(v);
    }
    @Override
    public void onBindViewHolder(@NonNull OrderView holder, int position) {
        OrderResponse order = orderList.get(position);
        // The localized label, a space, then the id; an id of 57 gives "<label> 57".
        String orderID = holder.orderId.getContext().getString(R.string.order_id_view)+" "+order.getId();
        holder.orderId.setText(orderID);

        // Glide is given the application context, so the logo request is tied to the app's
        // lifetime rather than to a screen.
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(order.getStore().getLogo())
                .into(holder.market_logo);


        holder.orderDate.setText(order.getDateCreated());
        // Only the branch that matches the status below fills params and logs an event.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();

        // Picks the status badge background by group: completed gets the success drawable,
        // rejected, failed or cancelled get the rejected drawable, and any other status gets the
        // pending drawable. The text is white in every group.
        if (order.getStatus().equals(OrderResponse.ORDER_COMPLETED)){
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(),R.drawable.status_success));
            holder.orderStatus.setTextColor(Color.WHITE);
        }
        else if(order.getStatus().equals(OrderResponse.ORDER_REJECTED) || order.getStatus().equals(OrderResponse.ORDER_FAILED) || order.getStatus().equals(OrderResponse.ORDER_CANCELLED)){
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(),R.drawable.status_rejected));
            holder.orderStatus.setTextColor(Color.WHITE);
        }
        else{
            holder.orderStatus.setTextColor(Color.WHITE);
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(),R.drawable.status_pending));
        }

        // Sets the status text and the rate button's visibility, and logs an analytics event, for
        // the first matching status. Statuses where the order is still in progress hide the rate
        // button; finished statuses show it.
        if(order.getStatus().equals(OrderResponse.ORDER_FAILED)){
            holder.orderStatus.setText(R.string.rejected);
            holder.orderRate.setVisibility(View.VISIBLE);
        }else if(order.getStatus().equals("processing")){
            holder.orderStatus.setText(R.string.processing);
            // The bundle key is the status and the value is the shop name, so a processing order
            // from shop "S" logs Order_Processing with processing=S.
            params.putString("processing", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_Processing", params);
            holder.orderRate.setVisibility(View.GONE);
        }else if(order.getStatus().equals("pending")){
            holder.orderStatus.setText(R.string.pending);
            params.putString("pending", order.getStore().getShop_name());
            holder.orderRate.setVisibility(View.GONE);
            firebaseAnalytics.logEvent("Order_Pending", params);
        }else if(order.getStatus().equals("rejected")){
            params.putString("rejected", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_rejected", params);
            holder.orderRate.setVisibility(View.VISIBLE);
            holder.orderStatus.setText(R.string.rejected);
        }else if(order.getStatus().equals("cancelled")){
            params.putString("cancelled", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_Cancelled", params);
            holder.orderStatus.setText(R.string.cancelled);
            holder.orderRate.setVisibility(View.VISIBLE);
        }else if(order.getStatus().equals("failed")){
            holder.orderRate.setVisibility(View.VISIBLE);
            holder.orderStatus.setText(R.string.failed);
            params.putString("failed", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_Failed", params);
        }else if(order.getStatus().equals("completed")) {
            holder.orderStatus.setText(R.string.completed);
            holder.orderRate.setVisibility(View.VISIBLE);
            params.putString("Completed", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_Completed", params);
        }else if(order.getStatus().equals("out-for-delivery")){
            holder.orderStatus.setText(R.string.out_for_delivery);
            holder.orderRate.setVisibility(View.GONE);
            params.putString("out_for_delivery", order.getStore().getShop_name());
            firebaseAnalytics.logEvent("Order_Out_For_Delivery", params);
        }
        // The summary line shows the store's shop name.
        holder.orderSummary.setText(order.getStore().getShop_name());
        // Scans the user's metadata entries. Only an entry keyed "rated_orders" with a non-empty
        // value can change the rated and rate views here; otherwise the visibility set above
        // stands.
        for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++){
            if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("rated_orders")){
                if (! ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                    // A text containment check on the stored value: with a value of "45,12", order
                    // 12 is treated as rated, so the "rated" marker shows and the rate button
                    // hides.
                    if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().contains(order.getId().toString())) {
                        holder.rated.setVisibility(View.VISIBLE);
                        holder.orderRate.setVisibility(View.GONE);
                    } else {
                        // For an order not yet rated, the marker hides and the rate button
                        // visibility is set again from the status, with the same
                        // status-to-visibility choice as the chain above.
                        holder.rated.setVisibility(View.GONE);

                        if (order.getStatus().equals("processing")){
                            holder.orderRate.setVisibility(View.GONE);

                        }else if(order.getStatus().equals("pending")){
                            holder.orderRate.setVisibility(View.GONE);

                        }else if(order.getStatus().equals("rejected")){
                            holder.orderRate.setVisibility(View.VISIBLE);

                        }else if(order.getStatus().equals("cancelled")){
                            holder.orderRate.setVisibility(View.VISIBLE);

                        }else if(order.getStatus().equals("failed")){
                            holder.orderRate.setVisibility(View.VISIBLE);

                        }else if(order.getStatus().equals("completed")) {
                            holder.orderRate.setVisibility(View.VISIBLE);

                        }else if(order.getStatus().equals("out-for-delivery")){
                            holder.orderRate.setVisibility(View.GONE);

                        }

                    }
                }
            }
        }


        // A tap on the whole card stores this order in App.order_global and then opens
        // OrderDetailsView.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailsView.class);
                App.order_global = order;
                context.startActivity(intent);
            }
        });

        // The rate tap reads orderList at the position captured when this row was bound, and only
        // when the list is not empty. The order is handed over through App.orderResponse before
        // OrderRating starts.
        holder.orderRate.setOnClickListener(view ->{
            Intent intent = new Intent(context, OrderRating.class);
            if (orderList.size() > 0) {
                App.orderResponse = orderList.get(position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Looks up the row's views once at creation so that each bind reuses them.
     */
    public class OrderView extends RecyclerView.ViewHolder{

        TextView orderId, orderStatus, orderDate, orderSummary, orderRate, rated;
        CircleImageView market_logo;
        public OrderView(@NonNull View itemView) {
            super(itemView);
            orderId = itemView.findViewById(R.id.tv_order_id);
            orderStatus = itemView.findViewById(R.id.tv_order_status);
            orderDate = itemView.findViewById(R.id.tv_order_date);
            orderSummary = itemView.findViewById(R.id.tv_order_summary);
            market_logo = itemView.findViewById(R.id.circleImageView3);
            orderRate = itemView.findViewById(R.id.rateOrder);
            rated = itemView.findViewById(R.id.rated);
        }
    }
}
