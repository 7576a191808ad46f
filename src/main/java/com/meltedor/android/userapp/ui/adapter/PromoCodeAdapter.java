/*
 * Lists promo codes with their amounts and copies a code to the clipboard when its row is tapped.
 * The constructor takes the context and the list; each bind fills in the code and the amount
 * formatted with R.string.price. The click handler puts the code on the clipboard and shows an
 * Arabic toast.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.PromoCode;

import java.util.List;

public class PromoCodeAdapter extends RecyclerView.Adapter<PromoCodeAdapter.ViewHolder> {
    Context context;
    /**
     * Kept by reference from the constructor; getItemCount reads its size, so it must not be null.
     */
    List<PromoCode> list;

    public PromoCodeAdapter(Context context, List<PromoCode> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The amount is formatted through the R.string.price resource, like the other price
        // labels.
        holder.code.setText(list.get(position).getCode());
        String money = holder.money.getContext().getString(R.string.price, list.get(position).getAmount());
        holder.money.setText(money);
        // Uses the position captured at bind time: it puts that row's code on the clipboard as
        // plain text labelled "PromoCode", then confirms with a short toast.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("PromoCode", list.get(position).getCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "تم نسخ كود الخصم", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView code, money;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            code = itemView.findViewById(R.id.code);
            money = itemView.findViewById(R.id.money);
        }
    }
}
