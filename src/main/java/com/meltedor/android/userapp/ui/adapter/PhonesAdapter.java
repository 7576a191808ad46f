/*
 * Lists phone numbers in a RecyclerView and opens the dialer on tap. Each row reuses the
 * delivery-address item layout and shows its trimmed number.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;

/**
 * The store's phone numbers, one per row. Tapping a row opens the dialer with that number.
 */
public class PhonesAdapter extends RecyclerView.Adapter<PhonesAdapter.ViewHolder> {

    private final Context context;
    /**
     * Raw numbers as given, possibly with surrounding spaces; a null array shows no rows.
     */
    private final String[] phones;

    public PhonesAdapter(Context context, String[] phones) {
        this.context = context;
        this.phones = phones;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Trimming here also strips the spaces from the dialed URI, so " 555 " becomes "tel:555".
        String phone = phones[position].trim();
        holder.text.setText(phone);
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
    }

    @Override
    public int getItemCount() {
        return phones == null ? 0 : phones.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
