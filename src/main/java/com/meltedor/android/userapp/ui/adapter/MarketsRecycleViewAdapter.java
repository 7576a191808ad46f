/*
 * Fills a RecyclerView of market cards from SuperMarket objects. onBindViewHolder sets each card's
 * name, logo, image pager, special offer, coupon, fees, rating, favourite icon and closed overlay.
 * setMarketList replaces the adapter's own copy of the list. setGlideManager must be called before
 * binding, because images are only touched when a manager is set. setOnItemClickListener must be
 * called before holders are created, because each holder copies the listener in its constructor.
 * Taps on the favourite icon or the special offer start Retrofit calls whose callbacks update the
 * holder, the market object and the "meltedor" shared preferences.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.ui.utils.ClickableViewPager;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarketsRecycleViewAdapter extends RecyclerView.Adapter<MarketsRecycleViewAdapter.MarketView> {

    Context context;
    private IMarketListListener listener;
    private RequestManager mGlideManager;
    /**
     * The adapter keeps its own list, and setMarketList copies into it. Later edits to the
     * caller's list don't show until setMarketList is called again.
     */
    private List<SuperMarket> marketList = new ArrayList<>();
    private static final int LOADING = 0;
    private static final int ITEM = 1;
    private boolean isLoadingAdded = false;
    /**
     * Holds the pager adapter built by the most recent bind of a market that had images.
     */
    private ViewPagerAdapter viewPagerAdapter;

    public MarketsRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setGlideManager(RequestManager glideManager) {
        mGlideManager = glideManager;
    }

    /**
     * Clearing first makes a null argument leave the adapter empty. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void setMarketList(List<SuperMarket> marketList) {
        this.marketList.clear();
        if (marketList != null) {
            this.marketList.addAll(marketList);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IMarketListListener listener) {
        this.listener = listener;
    }

    @Override
    public MarketView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_item, parent, false);
        // The holder gets the listener that is set right now. Holders made before
        // setOnItemClickListener keep the earlier value, which may be null.
        return new MarketView(itemView, listener);
    }

    @Override
    public void onBindViewHolder(MarketView holder, int position) {
        final SuperMarket market = marketList.get(position);
        holder.marketName.setText(market.getMarketName());

        // Logo, margins and pager are only updated when a Glide manager is set. Without one, a
        // recycled holder keeps what the previous market left in those views.
        if (mGlideManager != null) {
            if (!market.getMarketLogo().isEmpty()) {

                // A market with a logo gets fresh params with a top margin of -30 on the content
                // container.
                ConstraintLayout.LayoutParams parms = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                parms.setMargins(0,-30,0,0);
                holder.vendorCon.setLayoutParams(parms);
                mGlideManager.load(market.getMarketLogo()).into(holder.marketLogo);


            } else {
                // Restores the params captured in the holder constructor, undoing a -30 margin
                // left by a recycled row that had a logo. clear cancels any pending load so the
                // old logo doesn't stay.
                holder.vendorCon.setLayoutParams(holder.vendorConParams);
                mGlideManager.clear(holder.marketLogo);
            }
            // A new pager adapter is built on every bind. The dots are re-attached so their count
            // matches this market's images.
            if (market.getVendor_images().size() != 0){
                viewPagerAdapter = new ViewPagerAdapter(context,market.getVendor_images(),market,mGlideManager);
                holder.viewPager.setAdapter(viewPagerAdapter);
                holder.viewPager.setVisibility(View.VISIBLE);
                holder.dots.setVisibility(View.VISIBLE);
                holder.dots.setViewPager(holder.viewPager);
            }else{
                holder.viewPager.setVisibility(View.GONE);
                holder.dots.setVisibility(View.GONE);
            }


        }
        if (!market.getSpecial_offer().isEmpty()){
            holder.specialOffer.setVisibility(View.VISIBLE);
            holder.specialOfferTitle.setText(market.getSpecial_offer());
            // The offer price is followed by a space and the currency string.
            holder.specialOfferPrice.setText(market.getSpecial_offer_price()+" "+context.getResources().getString(R.string.egp));
        } else {
            holder.specialOffer.setVisibility(View.GONE);
        }
        if (!market.getVendor_description().equals("")){
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(market.getVendor_description());
        }else{
            holder.description.setVisibility(View.GONE);
        }


        // A review count of 12 is shown as "(12)".
        holder.rateCounter.setText("(" + String.valueOf(market.getReviewCount()) + ")");

        // The coupon row appears only when the market accepts coupons and has a non-empty coupon
        // description. The shown text is the coupon title with the marker phrase removed and a
        // leading space.
        if (market.isAccept_coupons() && !market.getCouponDescription().isEmpty()) {
            holder.couponDesc.setText(" " +
                    market.getCouponTitle().replace("<< receive from shop only >>", ""));
            holder.couponContainer.setVisibility(View.VISIBLE);
        } else {
            holder.couponContainer.setVisibility(View.GONE);
        }

        // Formats the fee through R.string.price2. The result is only used when the fee isn't "0".
        String fees = holder.deliveryFee.getContext().getString(R.string.price2, market.getMarketDeliveryFees());


        // This is a string comparison, so only an exact "0" shows the free label. A fee of "0.0"
        // goes through price2 instead.
        if(market.getMarketDeliveryFees().equals("0") ){
            holder.deliveryFee.setText(context.getResources().getString(R.string.free));
        }else{
            holder.deliveryFee.setText(fees);
        }

        // The minimum-order row is hidden only for an exact "0" string; any other value is
        // formatted with price2.
        if (market.getMarketMinOrder().equals("0")) {
            holder.minOrderContainer.setVisibility(View.GONE);

        } else {
            holder.minOrderContainer.setVisibility(View.VISIBLE);
            String order = holder.minOrder.getContext().getString(R.string.price2, market.getMarketMinOrder());
            holder.minOrder.setText(order);
        }
        // Fills the delivery duration into R.string.time.
        String deliveryTxt = holder.deliveryTime.getContext().getString(R.string.time, market.getMarketDeliveryDuration());
        holder.deliveryTime.setText(deliveryTxt);

        // The rating arrives as a string. It is either this placeholder phrase, which maps to zero
        // stars, or a number that is parsed as a float.
        String s = market.getMarketRating();

        if (s.equals("No Ratings found yet")) {
            holder.rating.setRating(Float.parseFloat("0.0"));

        } else {
            holder.rating.setRating(Float.parseFloat(s));

        }


        // Records markets with on-sale products in App's two shared lists. The name list is the
        // duplicate check, so a name and its id are added once however often the row is rebound,
        // and the two lists grow in step.
        if (market.isHasOnsaleProducts()){
            if (!App.AllNamesShop.contains(market.getMarketName())){
                App.AllIdsShop.add(market.getId());
                App.AllNamesShop.add(market.getMarketName());
            }
        }


        // Share preferences
        if (context.getSharedPreferences("meltedor", 0).getBoolean(market.getId()+"", false)){
            // The key is the market id as a string. The saved flag overwrites the market's
            // favourite field, so the icon matches what was last stored on this device.
            market.setFavourite(true);
            holder.Favourite.setImageResource(R.drawable.favored);
        }else{
            market.setFavourite(false);
            holder.Favourite.setImageResource(R.drawable.unfavorite);
        }
        // The icon flips at once, then the server is called. The market's field and the stored
        // flag change only on a successful reply; an error reply or a failure puts the icon back.
        holder.Favourite.setOnClickListener((v) -> {
            //Check the user is logged in
            if (ModelController.getInstance().getModel().getUser() == null){
                // With no logged-in user, only a toast is shown and nothing is sent.
                Toast.makeText(context, "عليك تسجيل الدخول أولا", Toast.LENGTH_SHORT).show();
            } else {
                    Log.e("testFavourite",true+"");
                    // The current favourite field decides whether this tap adds or removes.
                    if (!market.isFavourite()){
                        holder.Favourite.setImageResource(R.drawable.favored);

                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
                        RequestBody rb;
                        rb = RequestBody.create(MediaType.parse("text/plain"),
                                market.getId()+ "");
                        // Adding sends the user id and the market id directly as call arguments.
                        sapii.SetFavouriteToServer(ModelController.getInstance().getModel().getUser().getId(),market.getId()).enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                // Retrofit calls onResponse for any HTTP reply, including error
                                // codes, so only a successful reply sets and saves the flag.
                                if (!response.isSuccessful()) {
                                    // Checking holder.mItem == market makes sure the holder still
                                    // shows this market. If the row was recycled to another market
                                    // while the call ran, its icon is left alone.
                                    if (holder.mItem == market) holder.Favourite.setImageResource(R.drawable.unfavorite);
                                    return;
                                }
                                market.setFavourite(true);
                                // The preference key matches the one read during bind, and apply
                                // writes it in the background.
                                context.getSharedPreferences("meltedor",0).edit().putBoolean(""+market.getId(),market.isFavourite()).apply();
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                // log the exception
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                                if (holder.mItem == market) holder.Favourite.setImageResource(R.drawable.unfavorite);
                            }
                        });
                    }else{
                        holder.Favourite.setImageResource(R.drawable.unfavorite);


                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
                        RequestBody rb;
                        rb = RequestBody.create(MediaType.parse("text/plain"),
                                market.getId()+ "");

                        // Removing sends the user id as a string and the market id inside a
                        // text/plain body.
                        sapii.RemoveFavouriteFromServer(ModelController.getInstance().getModel().getUser().getId()+"",rb).enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                if (!response.isSuccessful()) {
                                    // The icon goes back to favoured, but only if the holder still
                                    // shows this market.
                                    if (holder.mItem == market) holder.Favourite.setImageResource(R.drawable.favored);
                                    return;
                                }
                                market.setFavourite(false);
                                // Saves false under the same id key, so the next bind shows the
                                // unfavourite icon.
                                context.getSharedPreferences("meltedor",0).edit().putBoolean(""+market.getId(),market.isFavourite()).apply();
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                // log the exception
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                                if (holder.mItem == market) holder.Favourite.setImageResource(R.drawable.favored);

                            }
                        });
                    }
            }

        });


        // mItem is set before any callback can run. The mItem checks in the callbacks and
        // MarketView.onClick therefore see this market.
        holder.mItem = market;

        // Disables the go button, shows the loader and fetches the offer product with status
        // "publish". On success it opens ProductDetailsActivity.
        holder.specialOffer.setOnClickListener((v) -> {

            holder.goSpecial.setClickable(false);
            holder.general_loading.setVisibility(View.VISIBLE);

            StoreAPIInterface serverAPIs = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
            // The offer id is held as a string and parsed to the int the product call takes.
            Call<Product> call = serverAPIs.getProduct(Integer.parseInt(market.getSpecial_offer_id()),"publish");
            call.enqueue(new Callback<Product>() {
                @Override
                public void onResponse(Call<Product> call, Response<Product> response) {
                    holder.general_loading.setVisibility(View.GONE);
                    // An error code or an empty body hides the loader and re-enables the go button
                    // without navigating.
                    if (!response.isSuccessful() || response.body() == null) {
                        holder.goSpecial.setClickable(true);
                        return;
                    }
                    //Jump To The Product Screen
                    Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
                    productDetailsIntent.putExtra(DataExchangeParam.ARG_PRODUCT, response.body());
                    // The market id passed on is the store id from the fetched product, not this
                    // row's id.
                    productDetailsIntent.putExtra(DataExchangeParam.ARG_MARKET_ID,response.body().getStore().getId());

                    context.startActivity(productDetailsIntent);

                }

                @Override
                public void onFailure(Call<Product> call, Throwable t) {
                    Log.e("ModelController", "Failed to get super Markets Data", t);
                    // A failed call only hides the loader; the go button stays unclickable.
                    holder.general_loading.setVisibility(View.GONE);

                }
            });
        });

        // Here on change the statues of market open or close
        if (market.isBusy()) {
            // Busy wins over on hold when picking the overlay image. The open check below then
            // decides the final visibility.
            holder.closedImg.setImageResource(R.drawable.busy_png);
            holder.closed.setVisibility(View.VISIBLE);
        }else if (market.isOnHold()){
            holder.closedImg.setImageResource(R.drawable.onhold_png);
            holder.closed.setVisibility(View.VISIBLE);
        } else {
            holder.closed.setVisibility(View.GONE);
        }
        // Traced case by case: a market that isn't open always shows the overlay. An open, busy
        // market keeps it. An open market that is only on hold, or neither, hides it.
        if (!market.isOpen()){
            holder.closed.setVisibility(View.VISIBLE);
        }else if (!market.isBusy()){
            holder.closed.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // The count comes from the adapter's own copy, so it only changes through setMarketList.
        return marketList.size();
    }

    /**
     * Caches the card's child views and the bound market. It forwards taps on the card and on the
     * image pager to the listener.
     */
    public class MarketView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DotsIndicator dots;
        private ClickableViewPager viewPager;
        private TextView description;
        private ConstraintLayout couponContainer;
        private ConstraintLayout minOrderContainer;
        private TextView rateCounter;
        private TextView marketName;
        private CircleImageView marketLogo;
        private TextView deliveryTime;
        private TextView minOrder;
        private TextView deliveryFee;
        private RatingBar rating;
        private SuperMarket mItem;
        private IMarketListListener listener;
        private RelativeLayout closed;
        private ConstraintLayout vendorCon;
        private ViewGroup.LayoutParams vendorConParams;
        private TextView couponDesc;
        private ImageView closedImg;
        ImageView Favourite;
        private ConstraintLayout specialOffer;
        private TextView specialOfferPrice;
        private TextView specialOfferTitle;
        private ImageView goSpecial;
        View general_loading;
        private ImageView loading_super;


        /**
         * Center crop with 16-pixel rounded corners, caching the transformed resource on disk. It
         * is used only for the loading GIF.
         */
        RequestOptions options = new RequestOptions()
                .centerCrop().transform(new CenterCrop(),
                        new RoundedCorners(16))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


        private MarketView(View view, IMarketListListener listener) {

            super(view);
            dots = view.findViewById(R.id.dots_indicator);
            viewPager = view.findViewById(R.id.vendor_pic);
            couponContainer = view.findViewById(R.id.constraintLayout7);
            minOrderContainer = view.findViewById(R.id.constraintLayout4);
            rateCounter = view.findViewById(R.id.textView);
            description = view.findViewById(R.id.vendorDescription);
            Favourite = view.findViewById(R.id.favourite);
            marketName = view.findViewById(R.id.vendorName);
            marketLogo = view.findViewById(R.id.circleImageView);
            deliveryTime = view.findViewById(R.id.deliveryTimeTxt);
            minOrder = view.findViewById(R.id.min_order_txt);
            deliveryFee = view.findViewById(R.id.delivery_fees);
            rating = view.findViewById(R.id.rb_market_rating);
            this.listener = listener;
            closed = view.findViewById(R.id.closed);
            vendorCon = view.findViewById(R.id.vendorCon);
            // Captured before any bind changes it, so onBindViewHolder can restore the original
            // margins for markets without a logo.
            vendorConParams = vendorCon.getLayoutParams();
            couponContainer = view.findViewById(R.id.constraintLayout7);
            couponDesc = view.findViewById(R.id.textView6);
            rateCounter = view.findViewById(R.id.textView);
            closedImg = view.findViewById(R.id.closedImg);
            specialOffer = view.findViewById(R.id.special_offer);
            specialOfferPrice = view.findViewById(R.id.textView35);
            specialOfferTitle = view.findViewById(R.id.textView33);
            goSpecial = view.findViewById(R.id.goSepcialOffer);
            general_loading = view.findViewById(R.id.show_loading2);
            loading_super = view.findViewById(R.id.general_loading);
            // Starts the animated loading GIF once per holder, not on each bind.
            Glide.with(context).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
            view.setOnClickListener(this);
            // Pager taps go through the same onClick as taps on the card.
            viewPager.setOnViewPagerClickListener(this::onClick);

        }

        @Override
        public void onClick(View v) {

            // NO_POSITION means the row was removed or is waiting for layout, so the tap is
            // ignored.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The tapped market's delivery fee is stored in App.CurrentShopShipping before the
            // listener is told.
            App.CurrentShopShipping = marketList.get(position).getMarketDeliveryFees();

            // The listener receives the market saved at bind time, while the fee above is read
            // from the list at the current position.
            listener.onItemClick(mItem);
        }

    }

}
