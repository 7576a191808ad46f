/*
 * Shows supermarket chains as a vertical list, each row holding a chain name and a horizontal
 * RecyclerView of that chain's markets. Each row's view holder gets its own MarketChainAdapter
 * when it is created. On bind, that adapter receives the chain's market list, the shared click
 * listener and a Glide manager. All inner lists share one RecycledViewPool, so market item views
 * can move between rows. Chain name and open-flag setters store their value and redraw every row.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;

import java.util.ArrayList;
import java.util.List;

public class ChainAdapter extends RecyclerView.Adapter<ChainAdapter.ViewHolder> {

    private List<SuperMarketsResponseMain2> responseMain2 = new ArrayList<>();
    private IMarketListListener listener;
    private Context context;
    /**
     * Created once per outer adapter and given to every inner RecyclerView.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    private MarketChainAdapter marketChainAdapter;

    private String chainName;
    private Boolean isChainOpen;

    public ChainAdapter(Context context) {
        this.context = context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }


    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list
     * reference.
     */
    public void setChainList(List<SuperMarketsResponseMain2> superMarketsResponseMain2) {
        responseMain2.clear();
        if (responseMain2 != null) {
            responseMain2.addAll(superMarketsResponseMain2);
        }
        super.notifyDataSetChanged();
    }


    public void setOnItemClickListener(IMarketListListener listener) {
        this.listener = listener;
    }

    public void setChainName(String chainName) {

        // A null argument is stored as an empty string, so chainName is never null after this
        // call.
        this.chainName = "";

        if (chainName != null) {
            this.chainName = chainName;
        }

        super.notifyDataSetChanged();
    }

    public Boolean setChainOpen(Boolean isChainOpen) {
        // A null argument leaves the flag TRUE; the method returns the argument as given, which
        // may be null.
        this.isChainOpen = Boolean.TRUE;


        if (isChainOpen != null) {
            this.isChainOpen = isChainOpen;
        }
        super.notifyDataSetChanged();
        return isChainOpen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chain_markets, parent, false);
        // The field keeps only the most recently created inner adapter; each view holder keeps
        // its own, which onBindViewHolder configures.
        marketChainAdapter = new MarketChainAdapter(context.getApplicationContext());
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.marketChainAdapter = marketChainAdapter;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MarketChainAdapter marketChainAdapter = holder.marketChainAdapter;
        holder.chainName1.setText(responseMain2.get(position).getChainName());
        Log.e("devlog", String.valueOf(responseMain2.size()));
        marketChainAdapter.setMarketList(responseMain2.get(position).getData());
        Log.e("devlog1", String.valueOf(responseMain2.get(position).getData()));
        // A new horizontal layout manager is set on every bind, replacing the one from the
        // holder's previous binding.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        holder.marketRecycler.setLayoutManager(linearLayoutManager);
        holder.marketRecycler.setAdapter(marketChainAdapter);
        holder.marketRecycler.setRecycledViewPool(recycledViewPool);
        marketChainAdapter.setOnItemClickListener(listener);
        // Glide is bound to the application context, so its requests follow the application
        // lifecycle rather than a single Activity's.
        marketChainAdapter.setGlideManager(Glide.with(context.getApplicationContext()));

    }

    @Override
    public int getItemCount() {
        return responseMain2.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView chainName1;
        private RecyclerView marketRecycler;
        private MarketChainAdapter marketChainAdapter;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chainName1 = itemView.findViewById(R.id.chainName);
            marketRecycler = itemView.findViewById(R.id.chains);
            // Declares that the inner list's size does not depend on its adapter contents, which
            // lets RecyclerView skip relayout when items change.
            marketRecycler.setHasFixedSize(true);
            marketRecycler.setNestedScrollingEnabled(true);
        }
    }
}
