/*
 * Binds a list of SuperMarket entries to market cards and handles favouriting and selection.
 * setMarketList copies the given entries into the adapter's own list and redraws, and
 * onCreateViewHolder sizes each card. onBindViewHolder fills in the name, logo, rating, featured
 * style, favourite icon and the busy or closed overlay. The favourite flag is kept in the
 * "meltedor" shared preferences under the market id, and a favourite tap changes it only after the
 * server accepts the change. A card tap stores the market's delivery fee in
 * App.CurrentShopShipping and passes the bound market to the listener.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.MODE_PRIVATE;

public class MarketChainAdapter extends RecyclerView.Adapter<MarketChainAdapter.MarketView> {
    /**
     * The adapter owns this list. setMarketList copies entries into it, so later changes to the
     * caller's list do not change the rows.
     */
    private List<SuperMarket> marketList = new ArrayList<>();
    /**
     * This is optional; without it, logos are not loaded.
     */
    private RequestManager mGlideManager;
    private IMarketListListener listener;
    private List<String> chainName;
    private Context context;
    public MarketChainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Set this before rows are bound, because a bind with no manager skips the logo load.
     */
    public void setGlideManager(RequestManager glideManager) {
        this.mGlideManager = glideManager;
    }

    public void setMarketList(List<SuperMarket> marketList) {
        // A null list clears all rows.
        this.marketList.clear();
        if (marketList != null)
            this.marketList.addAll(marketList);
        MarketChainAdapter.super.notifyDataSetChanged();
    }
    /**
     * Each holder receives the listener when it is created, so set it before holders exist;
     * holders made earlier keep the listener they were given.
     */
    public void setOnItemClickListener(IMarketListListener listener) {
        this.listener = listener;
    }
    /**
     * Assigns the listener the same way as setOnItemClickListener.
     */
    public void getOnItemClickListener(IMarketListListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MarketView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view ;
        // The width is decided when a holder is created, from the list size at that moment, not
        // when it is bound.
        if (marketList.size() > 1){
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chain_market_item_new, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Cards take about 65% of the screen width, using integer division: on a 1080-pixel
            // screen, 1080 / 100 is 10 and 10 * 35 is 350, so the card is 730 pixels wide.
            layoutParams.width = screenWidth - ((screenWidth / 100) * 35);
            view.setLayoutParams(layoutParams);

        }else {
            // With one market or none, the card keeps the width set in its layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chain_market_item_new, parent, false);
        }
        return new MarketView(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MarketView holder, int position) {
        SuperMarket market = marketList.get(position);
        Log.e("timeisbe1",market.getMarketDeliveryDuration());
        holder.marketName.setText(market.getMarketName());
        if(mGlideManager != null)
        mGlideManager.load(market.getMarketLogo()).into(holder.marketLogo);

        holder.logoContainer.setBackgroundResource(R.drawable.upper_round);
        String rating = market.getMarketRating();
        // This exact text maps to a rating of 0; any other value must parse as a float, or
        // parseFloat throws NumberFormatException.
        if(rating.equals("No Ratings found yet")) {
            holder.rating.setRating(Float.parseFloat("0.0"));
        }else {
            holder.rating.setRating(Float.parseFloat(rating));
        }
        // Both branches style the same cardParent view, and the else branch resets it so a
        // recycled card does not keep the featured border.
        if (market.isFeatured() ){
            CardView cardView1 = holder.itemView.findViewById(R.id.cardParent);
            cardView1.setBackgroundResource(R.drawable.border_featured1);
            holder.featued.setVisibility(View.VISIBLE);
        }
        else {holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.featued.setVisibility(View.GONE);
        }
        if (market.isHasOnsaleProducts()){
            // Markets with on-sale products are recorded once, matched by name. The id and name
            // are added together, so a second market whose name was already seen is not recorded.
            if (!App.AllNamesShop.contains(market.getMarketName())){
                App.AllIdsShop.add(market.getId());
                App.AllNamesShop.add(market.getMarketName());
            }
        }
        // The favourite flag is stored in the "meltedor" preferences, keyed by the market id.
        // It is read on every bind and overrides the market object's own flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("meltedor",MODE_PRIVATE);
        // A market with no stored flag counts as not favourite.
        if (sharedPreferences.getBoolean(""+market.getId(),false)) {
            market.setFavourite(true);
            holder.Favourite.setImageResource(R.drawable.favored);
        }else {
            market.setFavourite(false);
            holder.Favourite.setImageResource(R.drawable.unfavorite);
        }
        // A new click listener is set on every bind, replacing the one for the market this holder
        // showed before.
        holder.Favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user, only a toast is shown and no request is sent.
                if(ModelController.getInstance().getModel().getUser() == null){
                    Toast.makeText(context, "عليك تسجيل الدخول أولا", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The flag set during bind picks the request: add when the market is not a
                    // favourite, remove when it is.
                    if (!market.isFavourite()){
                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
                        RequestBody userID = RequestBody.create(MediaType.parse("text/plain"), market.getId()+"");
                        // The add request takes the user id and the market id as they are.
                        Call<UserDataResponse> call = sapii.SetFavouriteToServer(ModelController.getInstance().getModel().getUser().getId(), market.getId());

                        // Local state and the stored flag change only in onResponse, and only for a
                        // successful reply. On failure, nothing changes apart from the log entry.
                        call.enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                if (!response.isSuccessful()) return;
                                // The flag is flipped and then stored under the market id, so the
                                // next bind reads the new state.
                                market.setFavourite(!market.isFavourite());
                                SharedPreferences sharedPreferences = context.getSharedPreferences("meltedor",MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(""+market.getId(),market.isFavourite());
                                editor.apply();
                                // The icon changes only if this holder still shows the same
                                // market; a recycled holder now bound to another market is left
                                // alone.
                                if (holder.mItem == market)
                                    holder.Favourite.setImageResource(R.drawable.favored);
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                            }
                        });
                    }
                    else {
                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
                        RequestBody userID = RequestBody.create(MediaType.parse("text/plain"), market.getId()+"");
                        // The remove request sends the user id as a string and the market id as a
                        // text/plain request body.
                        Call<UserDataResponse> call2 = sapii.RemoveFavouriteFromServer(ModelController.getInstance().getModel().getUser().getId()+"", userID);
                        call2.enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                if (!response.isSuccessful()) return;
                                market.setFavourite(!market.isFavourite());
                                SharedPreferences sharedPreferences = context.getSharedPreferences("meltedor",MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean(""+market.getId(),market.isFavourite());
                                editor.apply();
                                // Uses the same check as the add reply, so a recycled holder keeps
                                // its icon.
                                if (holder.mItem == market)
                                    holder.Favourite.setImageResource(R.drawable.unfavorite);
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                            }
                        });
                    }
                }
            }
        });
        // Set on every bind; the reply callbacks and the card click read it to know which market
        // the holder shows.
        holder.mItem = market;
        // When busy, the overlay is shown with the busy text; the closed check below can then
        // override it.
        if(market.isBusy()){
            holder.itemView.findViewById(R.id.close_container).setVisibility(View.VISIBLE);
            TextView textView = holder.itemView.findViewById(R.id.closedTxt);
            textView.setText(context.getResources().getString(R.string.busy));
        }else {
            holder.itemView.findViewById(R.id.close_container).setVisibility(View.GONE);
        }
        // A closed market gets the red border and the closed text even when it is also busy, so
        // closed takes precedence over busy.
        if(!market.isOpen()){
            CardView cardView1 = holder.itemView.findViewById(R.id.cardParent);
            cardView1.setBackgroundResource(R.drawable.border_red3);
            holder.itemView.findViewById(R.id.close_container).setVisibility(View.VISIBLE);
            TextView textView = holder.itemView.findViewById(R.id.closedTxt);
            textView.setText(context.getResources().getString(R.string.closed));
        }
        else if (!market.isBusy()){
            holder.itemView.findViewById(R.id.close_container).setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return marketList.size();
    }

    public class MarketView extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView marketName, featured;
        private ImageView marketLogo ;
        private RatingBar rating;
        private TextView closeTxt;
        private RelativeLayout closeMessage;
        private SuperMarket mItem;
        private ImageView Favourite;
        private CardView container;

        private IMarketListListener listener;
        ImageView featued;
        RelativeLayout logoContainer ;
        private MarketView(View itemView, IMarketListListener listener) {
            super(itemView);
            featued = itemView.findViewById(R.id.featued);
            Favourite = itemView.findViewById(R.id.favourite);
            container = itemView.findViewById(R.id.cardParent);
            marketName = itemView.findViewById(R.id.chainMarketName1);
            marketLogo = itemView.findViewById(R.id.market_Logo);
            rating = itemView.findViewById(R.id.ratingBar);
            this.listener = listener;
            closeMessage = itemView.findViewById(R.id.close_container);
            closeTxt = itemView.findViewById(R.id.closedTxt);
            // The overlay starts hidden, and onBindViewHolder shows it for busy or closed markets.
            closeMessage.setVisibility(View.GONE);
            logoContainer = itemView.findViewById(R.id.logo_containter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Guards against taps on a row no longer tied to adapter data, where indexing
            // marketList would fail.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // This runs first, so the fee is already stored when onItemClick is called.
            App.CurrentShopShipping = marketList.get(getAdapterPosition()).getMarketDeliveryFees();
            listener.onItemClick(mItem);
        }
    }
}
