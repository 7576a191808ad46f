/*
 * Binds a list of wallet transactions to rows of the wallet_item layout for a RecyclerView. Each
 * row's arrow icon, label and amount prefix depend only on whether the transaction's sign is
 * exactly "+", and any other sign is shown as a debit. The constructor stores the caller's list
 * reference, so the rows follow that list's current contents.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Wallet_Transactions;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
    private List<Wallet_Transactions> wallet_transactions ;
    private Context context;

    @NonNull
    @Override
    public WalletAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_item,parent,false);
        return new WalletAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final WalletAdapter.ViewHolder holder, final int position) {

        // Example: sign "+" with value "50" shows "+50" with the down arrow, while sign "-" (or
        // any other non-null string) shows "-50" with the up arrow. getSign() must not return
        // null, because equals is called on it.
        String value = wallet_transactions.get(position).getValue();
        if (wallet_transactions.get(position).getSign().equals("+")) {
            holder.walletIcon.setImageResource(R.drawable.ic_down_arrow);
            holder.walletText.setText(R.string.credit_added);
            holder.walletAmount.setText("+" +value);
        } else {
            holder.walletIcon.setImageResource(R.drawable.ic_up_arrow);
            holder.walletText.setText(R.string.credit_used);
            holder.walletAmount.setText("-" +value);
        }
        // The date string is shown exactly as the model returns it.
        holder.transTime.setText(wallet_transactions.get(position).getDate());
    }




    @Override
    public int getItemCount() {
        // The row count is read from the stored list on each call, so the list must be non-null.
        return wallet_transactions.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding reuses them instead of
     * searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView walletText,transTime,walletAmount;
        private ConstraintLayout container;
        private ImageView walletIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            walletText=itemView.findViewById(R.id.wallet_text);
            walletIcon=itemView.findViewById(R.id.wallet_icon);
            transTime=itemView.findViewById(R.id.trans_time);
            container=itemView.findViewById(R.id.trans_container);
            walletAmount=itemView.findViewById(R.id.amount);
        }
    }

    /**
     * The list is kept by reference rather than copied.
     */
    public WalletAdapter(List<Wallet_Transactions> wallet_transactions, Context context) {
        this.wallet_transactions = wallet_transactions;
    }
}
