/*
 * Builds one vendor's page: header and blurred background images, badges for the vendor's options,
 * a coupon card, and three tabs for menu, ratings and info. It also shows a cart bar that slides
 * with scrolling. The vendor is looked up by id across several ModelController lists, and the
 * fragment registers as an observer in onAttach, so the market details and categories it requests
 * come back through onMarketDataReady and onCategoriesListChanged. Product adapters report taps to
 * addToCart and showProductDetails, which write the cart through the model, UserCart and the Room
 * database "CartDB". The same cart-total and coupon-remainder rule is applied in onCreateView,
 * onResume and after each add. Shared state in App (selected market, coupon string, listener) is
 * both read and written here.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.Rating_view;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.IMarketCategoriesObserver;
import com.meltedor.android.userapp.model.listener.IMarketDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.AddImagePost;
import com.meltedor.android.userapp.ui.activity.AddTextPost;
import com.meltedor.android.userapp.ui.activity.AddVoicePost;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.activity.ProductsActivity;
import com.meltedor.android.userapp.ui.activity.Rating.VendorRatings;
import com.meltedor.android.userapp.ui.activity.SubCategoryActivity;
import com.meltedor.android.userapp.ui.adapter.CategoryRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.adapter.ItemsDeliveryAddressRecycler;
import com.meltedor.android.userapp.ui.adapter.PhonesAdapter;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.adapter.RatingViewAdapter;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.ui.listener.RecyclerViewItemClickListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the product-list listener for both product adapters, as an observer of market data and
 * of market categories, and as the click listener of the category list.
 */
public class MarketDataFragment extends Fragment implements IProductListListener, IMarketDataObserver, IMarketCategoriesObserver, RecyclerViewItemClickListener {
    /**
     * True while the category adapter holds top-level categories and false when it holds one
     * category's subcategories; showCategories sets it and onItemClick reads it to pick the next
     * screen.
     */
    boolean value_is_alot_of_one = true;
    /**
     * Serves as the arguments key for the market and as the intent extra key for the vendor id
     * passed to the search screen.
     */
    public static String ARG_MARKET_ID = "MARKET_ID";
    /**
     * The vendor id this page works on; it stays 0 until the arguments are read in onCreate and
     * again in onCreateView.
     */
    private int id_of_market  = 0;
    SuperMarket mMarketData;
    ImageView vendorPicHeader;
    ImageView vendorPic;
    TextView delivery_fees, fromVendor, onlinePayment, quickOrder, coupon, wallet;
    CoordinatorLayout coordinator;
    View general_loading;
    TextView couponName;
    TextView ratingAndReviews;
    TextView couponDesc, cart_total, cart_quantity;
    /**
     * Starts as an empty list given to the rating adapter; requestMarketList replaces it with the
     * reviews from the server.
     */
    List<Rating_view> listRating ;
    TextView useCoupon;
    ConstraintLayout couponCon, couponRemind, goCartCon;
    RatingViewAdapter adapter;
    LinearLayout empty_rating, empty_cat;
    ConstraintLayout goCart;
    TextView cartAmount, remindedAmount;
    /**
     * Cart summary read for the total price, cart market id and delivery fee; created in
     * onCreateView, so onResume and addToCart depend on the view having been built.
     */
    UserCart userCart ;
    View cart_bar;
    /**
     * Glide options for the loading gif: centre crop plus corners rounded with a radius of 16,
     * caching the transformed resource on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Offers and featured products use separate adapters built from the same item layout; both get
     * their product lists from mMarketData and report taps back to this fragment.
     */
    private final ProductRecyclerViewAdapter marketOfferRecyclerViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item);
    private ProductRecyclerViewAdapter marketPopularRecyclerViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item);
    /**
     * Shows either top-level categories or one category's subcategories, as decided by
     * showCategories.
     */
    private final CategoryRecyclerViewAdapter mCategoryRecyclerViewAdapter = new CategoryRecyclerViewAdapter();
    public MarketDataFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment instance.
     */
    public static MarketDataFragment newInstance(SuperMarket selectedMarket) {
        MarketDataFragment fragment = new MarketDataFragment();
        Bundle args = new Bundle();
        Log.e("market_id_fragment2",ARG_MARKET_ID+" market "+selectedMarket.getMarketName());
        args.putSerializable(ARG_MARKET_ID, selectedMarket);
        fragment.setArguments(args);
        return fragment;
    }

    View rootView;
     /**
      * Set to true only by the menu tab's click handler; onCategoriesListChanged shows the
      * empty-category view only while this is true.
      */
     boolean isMenuVisible = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id_of_market = getArguments().getInt(ARG_MARKET_ID);
            Log.e("market_id_fragment1", String.valueOf(id_of_market));
            Log.e("market_id_fragment", String.valueOf(ARG_MARKET_ID));
            ModelController.getInstance().requestMarketInformation(id_of_market);
            // Changes the id of whatever SuperMarket App.SelectedSuperMarket holds now;
            // onCreateView later replaces that object with mMarketData.
            App.SelectedSuperMarket.setID(id_of_market);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any coupon chosen on an earlier vendor page, so the coupon branches below stay
        // off until this page's coupon button is tapped.
        App.useCoupon = "";
        rootView = layoutInflater.inflate(R.layout.vendor_inside, container, false);
        coordinator = rootView.findViewById(R.id.coordinator);
        cart_bar = rootView.findViewById(R.id.cart_bar);
        cart_total = rootView.findViewById(R.id.textView25);
        vendorLogo_header = rootView.findViewById(R.id.header_logo);
        vendorPicHeader = rootView.findViewById(R.id.vendorBack_header);
        delivery_fees = rootView.findViewById(R.id.delivery_fees);
        goCart = rootView.findViewById(R.id.goCart);
        goCartCon = rootView.findViewById(R.id.constraintLayout11);
        cartAmount = rootView.findViewById(R.id.amount);
        remindedAmount = rootView.findViewById(R.id.coupon_reminded);
        couponRemind = rootView.findViewById(R.id.remindedCon);
        empty_cat = rootView.findViewById(R.id.empty_category);
        empty_rating = rootView.findViewById(R.id.empty_rating);
        general_loading = rootView.findViewById(R.id.show_loading3);
        vendorPic = rootView.findViewById(R.id.imageView6);
        ratingAndReviews = rootView.findViewById(R.id.ratingAndReviews);
        onlinePayment = rootView.findViewById(R.id.textView30);
        quickOrder = rootView.findViewById(R.id.textView22);
        coupon = rootView.findViewById(R.id.textView24);
        wallet = rootView.findViewById(R.id.textView21);
        fromVendor = rootView.findViewById(R.id.textView20);
        couponCon = rootView.findViewById(R.id.constraintLayout9);
        couponDesc = rootView.findViewById(R.id.textView32);
        couponName = rootView.findViewById(R.id.couponName);
        useCoupon = rootView.findViewById(R.id.useCoupon);
        // The cart summary has to exist before the coupon listener and the cart-bar block below
        // read its total and market id.
        userCart = new UserCart(getActivity());
        // onResume sets this same listener again, so the bar opens CartActivity with the
        // "From_Market" extra either way.
        cart_bar.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), CartActivity.class);
            intent.putExtra("WhichActivity", "From_Market");
            startActivity(intent);
        });
        // Reads the id again from the arguments because the view can be rebuilt without onCreate
        // running again.
        id_of_market = getArguments().getInt(ARG_MARKET_ID);
        cart_quantity = rootView.findViewById(R.id.cartCount);
        loading_super= rootView.findViewById(R.id.general_loading);
        // Loads the waiting gif into the loading image view using the rounded-corner options
        // above.
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting).into(loading_super);
        rootView.findViewById(R.id.search).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cart_container).setVisibility(View.VISIBLE);

        // The search buttons in the body and in the collapsing header both start the search screen
        // with this vendor's id under ARG_MARKET_ID.
        rootView.findViewById(R.id.search).setOnClickListener(view -> {
            Intent intentForSearch = new Intent(getContext(), SearchProductsFragment.class);
            intentForSearch.putExtra(ARG_MARKET_ID, id_of_market);
            startActivity(intentForSearch);
        });
        // When App.isFcm is "yes", AreaSelectorActivity is started with CLEAR_TOP before the host
        // activity finishes, so leaving goes to the area selector rather than only closing this
        // screen; getContext() must be an Activity for the cast.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.isFcm.equals("yes")) {
                    Intent intent = new Intent(getActivity(), AreaSelectorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ((Activity) getContext()).finish();
            }
        });
        // This listener on cart_container is replaced by the one set further down, because a view
        // keeps only the last click listener given to it.
        rootView.findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CartActivity.class);
                intent.putExtra("WhichActivity", "From_Market");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.search_header).setOnClickListener(view -> {
            Intent intentForSearch = new Intent(getContext(), SearchProductsFragment.class);
            intentForSearch.putExtra(ARG_MARKET_ID, id_of_market);
            startActivity(intentForSearch);
        });
        rootView.findViewById(R.id.back_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.isFcm.equals("yes")) {
                    Intent intent = new Intent(getActivity(), AreaSelectorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ((Activity) getContext()).finish();
            }
        });
        rootView.findViewById(R.id.cart_container_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CartActivity.class);
                intent.putExtra("WhichActivity", "From_Market");
                startActivity(intent);
            }
        });
        // Opens the full ratings screen; the in-page ratings tab is handled by rating_container
        // below.
        ratingAndReviews.setOnClickListener(view -> {
            startActivity(new Intent(requireActivity(), VendorRatings.class));
        });
        LinearLayout image_container = rootView.findViewById(R.id.image_container);
        LinearLayout voice_container = rootView.findViewById(R.id.voice_container);
        LinearLayout text_container = rootView.findViewById(R.id.text_container);

        // The voice, text and image post screens each get the vendor id under "MARKET_ID" and the
        // vendor's delivery fee under "shipping"; mMarketData is read at tap time, so they see the
        // final chosen vendor.
        voice_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent voice_post = new Intent(getContext(), AddVoicePost.class);
                voice_post.putExtra("MARKET_ID", id_of_market);
                voice_post.putExtra("shipping",mMarketData.getMarketDeliveryFees());
                    startActivity(voice_post);

            }
        });

        text_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent text_post = new Intent(getContext(), AddTextPost.class);
                text_post.putExtra("MARKET_ID", id_of_market);
                text_post.putExtra("shipping",mMarketData.getMarketDeliveryFees());
                startActivity(text_post);
            }
        });
        image_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent image_post = new Intent(getContext(), AddImagePost.class);
                image_post.putExtra("MARKET_ID", id_of_market);
                image_post.putExtra("shipping",mMarketData.getMarketDeliveryFees());
                startActivity(image_post);
            }
        });
        // This listener replaces the earlier one on cart_container, so a tap here opens
        // CartActivity without the "WhichActivity" extra.
        rootView.findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cart_intent = new Intent(getContext(), CartActivity.class);
                startActivity(cart_intent);
            }
        });
        Log.e("checkfrag",String.valueOf(id_of_market));
        // This first lookup only decides which path below is taken; its result is not kept.
        SuperMarket marketData = ModelController.getInstance().getModel().getMarket(id_of_market);
        Log.e("checkfrag1",String.valueOf(marketData.getId()));
        // When the main market list lacks this market, look it up in the other model lists
        if (marketData.getMarketName() == null) {
            // Lists are tried in this order: chain stores, the main list again, search results,
            // filter vendors, then single dynamic markets, stopping at the first entry with a
            // name. Each getter is called on a non-null result, so each has to return an object.
            mMarketData = ModelController.getInstance().getModel().getChainStore(id_of_market);
            if (mMarketData.getMarketName() == null) {
                mMarketData = ModelController.getInstance().getModel().getMarket(id_of_market);
            }
            if (mMarketData.getMarketName() == null) {
                mMarketData = ModelController.getInstance().getModel().getSearchMarket(id_of_market);
                Log.e("checkNull10",""+mMarketData.getId());
            }
            if (mMarketData.getMarketName() == null) {
                mMarketData = ModelController.getInstance().getModel().getFilterVendor(id_of_market);
                Log.e("checkNull10",""+mMarketData.getId());
            }
            if (mMarketData.getMarketName() == null) {
                mMarketData = ModelController.getInstance().getModel().getSingleDynamicMarket(id_of_market);
            }
        }
        else  {
            mMarketData = ModelController.getInstance().getModel().getMarket(id_of_market);
        }
        // Falls back to an empty SuperMarket so the many getters below have an object to run on.
        if (mMarketData == null) mMarketData = new SuperMarket();
        // If quick orders are off, the quick-order button is hidden; if they are on but voice
        // quick orders are off, only the voice option is hidden. With both allowed, everything
        // stays visible.
        if (!mMarketData.isCanQuickOrder()) {
            rootView.findViewById(R.id.button2).setVisibility(View.GONE);

        }
        else  if ( !mMarketData.isCanQuickOrderVoice())  {
            rootView.findViewById(R.id.voice_container).setVisibility(View.GONE);

        }
        ((TextView)rootView.findViewById(R.id.vendorName)).setText(mMarketData.getMarketName());
        // The coupon card appears only when the code and the description are both non-empty; the
        // shop id and coupon amount are captured here for the click handler.
        if (!mMarketData.getCouponCode().isEmpty() && !mMarketData.getCouponDescription().isEmpty()) {
            int shopId = mMarketData.getId();
            int coupon_amount = mMarketData.getCoupon_amount();
            useCoupon.setOnClickListener(view -> {
                useCoupon.setText(getResources().getString(R.string.coupon_activated));
                // Shows "amount still needed" only when the cart belongs to this shop, has a
                // non-zero total, and the coupon amount is above the total less the delivery fee.
                // Example: coupon 100, total 80, fee "15" gives 65, so the card shows 65.0 and a
                // remainder of 35.0.
                if (shopId == userCart.getMarketId() && userCart.getTotalPrice() != 0
                        && coupon_amount > userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) {
                    couponRemind.setVisibility(View.VISIBLE);
                    goCartCon.setVisibility(View.GONE);
                    cartAmount.setText((userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                    float amount = (float) (mMarketData.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                    remindedAmount.setText(amount + " " + getResources().getString(R.string.egp)+" "+getString(R.string.reminded));
                }
                else  {
                    couponRemind.setVisibility(View.GONE);
                    goCartCon.setVisibility(View.VISIBLE);
                    if (!userCart.getMarketDeliveryFeesValue().isEmpty()) {

                    // The delivery-fee string is parsed only when it is non-empty; %.2f prints,
                    // for example, a total of 130 with fee "15" as "115.00".
                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));}
                }
                // Stores the coupon as code, hyphen, shop id; for example code "ABC" on shop 7
                // becomes "ABC-7". The cart branches in this class treat any non-empty value as
                // "coupon in use".
                App.useCoupon = mMarketData.getCouponCode() + "-" + mMarketData.getId();
            });
            couponName.setText(mMarketData.getCouponCode());
            couponDesc.setText(mMarketData.getCouponDescription());
            couponCon.setVisibility(View.VISIBLE);
        }
        // isReceive_from_shop returns an int, and only 1 shows the pickup badge.
        if (mMarketData.isReceive_from_shop() == 1)
            fromVendor.setVisibility(View.VISIBLE);
        else
            fromVendor.setVisibility(View.GONE);
        // These badges are only ever made visible here, so a badge hidden by the layout stays
        // hidden when its option is off.
        if (mMarketData.isProvide_online_payment())
            onlinePayment.setVisibility(View.VISIBLE);
        if (mMarketData.isCanQuickOrder())
            quickOrder.setVisibility(View.VISIBLE);
        if (mMarketData.isAccept_coupons())
            coupon.setVisibility(View.VISIBLE);
        if (mMarketData.isReceive_from_shop() == 1)
            fromVendor.setVisibility(View.VISIBLE);
        if (mMarketData.isAcceptWallet())
            wallet.setVisibility(View.VISIBLE);
        // App.selected_shop_locale is set from the chosen vendor.
        App.selected_shop_locale = mMarketData.getLocale();
        CircleImageView vendorLogo = rootView.findViewById(R.id.circleImageView2);
        Glide.with(this).load(mMarketData.getMarketLogo()).into(vendorLogo);
        Glide.with(this).load(mMarketData.getMarketLogo()).into(vendorLogo_header);
        // From this point App.SelectedSuperMarket is the same object as mMarketData; addToCart and
        // requestMarketList read the vendor through App.
        App.SelectedSuperMarket = mMarketData;

        // Image choice by list size: null starts AreaSelectorActivity with CLEAR_TOP while setup
        // carries on; 0 uses the logo; 1 uses image 0; 2 or more use image 1. The header gets the
        // same picture blurred with BlurTransformation (radius 25, sampling 3).
        if (mMarketData.getVendor_images() == null) {
            Intent ab = new Intent(getActivity(), AreaSelectorActivity.class);
            ab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(ab);
        } else if (mMarketData.getVendor_images().size() == 0) {
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getMarketLogo())
                    .into(vendorPic);
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getMarketLogo())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(vendorPicHeader);
        }
        else if (mMarketData.getVendor_images().size() < 2){
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getVendor_images().get(0))
                    .into(vendorPic);
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getVendor_images().get(0))
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(vendorPicHeader);
        }
        else {
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getVendor_images().get(1))
                    .into(vendorPic);
            Glide.with(this)
                    .asBitmap()
                    .load(mMarketData.getVendor_images().get(1))
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                    .into(vendorPicHeader);
        }

        // Despite the field name, this view shows the delivery start and end times joined by a
        // hyphen.
        delivery_fees.setText(mMarketData.getDeliveryStartTime() + "-" + mMarketData.getDeliveryEndTime());

        ((TextView)rootView.findViewById(R.id.tv_cat_market_delivery_fee)).setText(getContext().getString(R.string.price,mMarketData.getMarketDeliveryFees()));
        ((TextView)rootView.findViewById(R.id.textView18)).setText(getString(R.string.price,mMarketData.getMarketMinOrder()));
        ((TextView)rootView.findViewById(R.id.textView16)).setText(getString(R.string.time,mMarketData.getMarketDeliveryDuration()));
        RatingBar ratingBar = rootView.findViewById(R.id.rb_cat_market_rating);

        // The rating string becomes a float: null, "No Ratings found yet" and "" give 0, and "4.5"
        // gives 4.5. Any other non-numeric text makes Float.parseFloat throw
        // NumberFormatException.
        float ratingpr=0;
        if(mMarketData.getMarketRating()!=null) {

            if(!mMarketData.getMarketRating().equals("No Ratings found yet")) {


                Log.e("checkRating", mMarketData.getMarketRating() + " s " + mMarketData.getMarketName());
                if (mMarketData.getMarketRating().isEmpty()) {
                    ratingpr = 0;
                } else ratingpr = Float.parseFloat(mMarketData.getMarketRating());
            }
        }
        ratingBar.setRating(ratingpr);
        TextView vendorDescription = rootView.findViewById(R.id.vendorDescription);
        if (mMarketData.getMarketNote() != null)
            vendorDescription.setText(mMarketData.getMarketNote());
        // The icon starts from the model's favourite flag, not from the "meltedor" preference
        // written on tap.
        ImageView Favourite = rootView.findViewById(R.id.favourite);
        if (mMarketData.isFavourite()) {
            Favourite.setImageResource(R.drawable.favored);
        } else {
            Favourite.setImageResource(R.drawable.unfavorite);
        }
        // Favourite toggling changes the icon and the local preference first, then tells the
        // server. The model's favourite flag flips only when a successful response arrives.
        Favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets a Toast, and neither the icon nor any stored state
                // changes.
                if ( ModelController.getInstance().getModel().getUser()==null){

                    Toast.makeText(getContext(), "عليك تسجيل الدخول أولا", Toast.LENGTH_SHORT).show();
                }else {
                    if (!mMarketData.isFavourite()) {
                        // The preference key is the market id as text; for example market 42
                        // stores "42" → true in "meltedor".
                        SharedPreferences sp = requireActivity().getSharedPreferences("meltedor", Context.MODE_PRIVATE);
                        sp.edit().putBoolean("" + mMarketData.getId(), true).apply();
                        Favourite.setImageResource(R.drawable.favored);
                        // Adding sends the user id and the market id directly to
                        // SetFavouriteToServer.
                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
                        RequestBody marketIdBody = RequestBody.create(MediaType.parse("text/plain"), mMarketData.getId() + "");
                        Call<UserDataResponse> call = sapii.SetFavouriteToServer(ModelController.getInstance().getModel().getUser().getId(), mMarketData.getId());
                        call.enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                // Retrofit calls onResponse for any HTTP reply, error codes
                                // included, so only a successful reply flips the flag; otherwise
                                // the icon is put back.
                                if (response.isSuccessful())
                                    mMarketData.setFavourite(!mMarketData.isFavourite());
                                else
                                    Favourite.setImageResource(R.drawable.unfavorite);
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                                Favourite.setImageResource(R.drawable.unfavorite);
                            }
                        });
                    } else {
                        // Removing writes false under the same id key and shows the unfavourite
                        // icon at once.
                        SharedPreferences sp = getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE);
                        sp.edit().putBoolean("" + mMarketData.getId(), false).apply();
                        Favourite.setImageResource(R.drawable.unfavorite);
                        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
                        RequestBody marketIdBody = RequestBody.create(MediaType.parse("text/plain"), mMarketData.getId() + "");
                        // Removing sends the user id as text and the market id as a text/plain
                        // request body; a failed or unsuccessful reply puts the favoured icon
                        // back.
                        Call<UserDataResponse> call = sapii.RemoveFavouriteFromServer(ModelController.getInstance().getModel().getUser().getId() + "", marketIdBody);
                        call.enqueue(new Callback<UserDataResponse>() {
                            @Override
                            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                if (response.isSuccessful())
                                    mMarketData.setFavourite(!mMarketData.isFavourite());
                                else
                                    Favourite.setImageResource(R.drawable.favored);
                            }

                            @Override
                            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                Log.e("ModelController", "Failed to get super Markets Data", t);
                                Favourite.setImageResource(R.drawable.favored);
                            }
                        });
                    }
                }
            }
        });
        // The categories arrive later through onCategoriesListChanged, which fills the menu list
        // or the empty view.
        ModelController.getInstance().requestMarketCategories(id_of_market);
        // Ratings tab: shows the rating view and list and hides menu and info. The empty-ratings
        // view appears only when the review count is 0, and the scroll jumps to the top.
        rootView.findViewById(R.id.rating_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.rating_view).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.menu_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.info_view).setVisibility(View.GONE);
                isMenuVisible = false;

                if (mMarketData.getReviewCount() ==0){
                        empty_rating.setVisibility(View.VISIBLE);
                        empty_cat.setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.ratings_list).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.menu_show_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.info_show_container).setVisibility(View.GONE);
                NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
                scroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Menu tab: clicked below as the default tab. Setting isMenuVisible lets a later
        // categories callback show the empty-category view.
        rootView.findViewById(R.id.menu_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.rating_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.menu_view).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.info_view).setVisibility(View.GONE);
                isMenuVisible = true;

                empty_rating.setVisibility(View.GONE);
                rootView.findViewById(R.id.ratings_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.menu_show_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.info_show_container).setVisibility(View.GONE);
                NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
                scroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Info tab: hides the other tabs' empty views and scrolls to 0,0 instead of calling
        // fullScroll.
        rootView.findViewById(R.id.info_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.rating_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.menu_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.info_view).setVisibility(View.VISIBLE);
                isMenuVisible = false;

                empty_rating.setVisibility(View.GONE);
                empty_cat.setVisibility(View.GONE);
                rootView.findViewById(R.id.ratings_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.menu_show_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.info_show_container).setVisibility(View.VISIBLE);
                NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
                scroll.scrollTo(0,0);
            }
        });
        // Shows the review count in brackets, for example "(12)"; tapping it opens the ratings tab
        // by clicking rating_container.
        TextView pp = rootView.findViewById(R.id.show_ratings);
        pp.setText("(" + mMarketData.getReviewCount() + ")");
        pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.rating_container).performClick();
            }
        });
        Log.e("ARG_MARKET_ID",""+id_of_market);
        // The category list scrolls vertically inside the page's NestedScrollView with nested
        // scrolling turned off, so the outer view does the scrolling; the offer and featured lists
        // scroll horizontally.
        mCategoryRecyclerViewAdapter.setGlideManager(Glide.with(this));
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_category_list);
        recyclerView.stopScroll();
        recyclerView.stopNestedScroll();
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mCategoryRecyclerViewAdapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        marketOfferRecyclerViewAdapter.setGlideManager(Glide.with(this));
        marketPopularRecyclerViewAdapter.setGlideManager(Glide.with(this));
        LinearLayoutManager ll_off = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rv_off = rootView.findViewById(R.id.rv_offers_list);
        rv_off.setLayoutManager(ll_off);
        rv_off.setAdapter(marketOfferRecyclerViewAdapter);
        LinearLayoutManager ll_pop = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView rv_pop = rootView.findViewById(R.id.rv_products_list);
        rv_pop.setLayoutManager(ll_pop);
        rv_pop.setAdapter(marketPopularRecyclerViewAdapter);
        // The loading view stays up until showCategories hides it, or until an empty result
        // arrives while the menu tab is open.
        general_loading.setVisibility(View.VISIBLE);
        if (mMarketData == null) mMarketData = new SuperMarket();
        mCategoryRecyclerViewAdapter.onItemClickListener(this);
        // The offer and featured sections are only shown when the vendor flags them; their "view
        // all" buttons pass the current lists to ProductsViewAll.
        if (mMarketData.isHasOnsaleProducts()) {
            rootView.findViewById(R.id.offers_container).setVisibility(View.VISIBLE);
        }
        if (mMarketData.isHasFeaturedProducts()) {
            rootView.findViewById(R.id.popular_container).setVisibility(View.VISIBLE);

        }
        rootView.findViewById(R.id.viewall_offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewAll = new Intent(getContext(), ProductsViewAll.class);
                viewAll.putExtra("title_is", R.string.offer_amp_peromotion);

                Bundle extra = new Bundle();
                // The offers list is cast to Serializable to go into the extras, with the title
                // passed as a string resource id under "title_is".
                extra.putSerializable("data", (Serializable) mMarketData.getOffers());
                viewAll.putExtras(extra);
                startActivity(viewAll);
            }
        });
        rootView.findViewById(R.id.viewall_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewAll = new Intent(getContext(), ProductsViewAll.class);
                viewAll.putExtra("title_is", R.string.popular_products);

                Bundle extra = new Bundle();
                extra.putSerializable("data", (Serializable) mMarketData.getFeaturedProducts());
                viewAll.putExtras(extra);
                startActivity(viewAll);
            }
        });
        // Categories are requested a second time here, then the product adapters are filled from
        // mMarketData, which may change again in onMarketDataReady.
        ModelController.getInstance().requestMarketCategories(id_of_market);
        marketOfferRecyclerViewAdapter.setProductList(mMarketData.getOffers());
        marketPopularRecyclerViewAdapter.setProductList(mMarketData.getFeaturedProducts());
        delivery_time = rootView.findViewById(R.id.delivery_time);;
        location = rootView.findViewById(R.id.location);
        address = rootView.findViewById(R.id.address);
        openingtimes = rootView.findViewById(R.id.openingTimes);
        openorno = rootView.findViewById(R.id.openorno);
        // Opens a maps link with daddr set to "lat , long" from the vendor's coordinates;
        // getMarketCoords must not be null when tapped.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="+mMarketData.getMarketCoords().getLat()+" , "+mMarketData.getMarketCoords().getLong()));
                startActivity(i);
            }
            });
        // The address reads "city , street1 , street2" and is left unset when the vendor has no
        // address object.
        if (mMarketData.getMarketAddress()!=null){
            address.setText(mMarketData.getMarketAddress().getCity()+" , "+mMarketData.getMarketAddress().getStreet1()+" , "+mMarketData.getMarketAddress().getStreet2() );}
        openingtimes.setText(mMarketData.getOpeningTime()+" - "+mMarketData.getClosingTime() );
        RecyclerView recyclerView2 = rootView.findViewById(R.id.delivery_area);
        recyclerView2.setNestedScrollingEnabled(true);
        recyclerView2.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        // The delivery areas go into a horizontal list.
        ItemsDeliveryAddressRecycler exampleAdapter2 = new ItemsDeliveryAddressRecycler(getContext(),mMarketData.getDeliveryAreas());
        recyclerView2.setAdapter(exampleAdapter2);
        // The open-or-closed label and its icon follow the vendor's isOpen flag.
        if (mMarketData.isOpen()){
            openorno.setText(getString(R.string.opening_now) );
            openorno.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.correct,0,0,0);

        } else  {
            openorno.setText(getString(R.string.closed_now) );
            openorno.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.closed,0,0,0);

        }
        // Selects the menu tab as the starting tab; it has to run after the tab listeners are set.
        rootView.findViewById(R.id.menu_container).performClick();

        // The rating list starts empty with its adapter attached, and requestMarketList swaps in a
        // new adapter when reviews arrive.
        listRating = new ArrayList<>();


        general_loading.setVisibility(View.VISIBLE);

        recycler2 = rootView.findViewById(R.id.ratings_list);

        recycler2.setNestedScrollingEnabled(true);
        recycler2.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycler2.setLayoutManager(linearLayoutManager);
        adapter = new RatingViewAdapter(getContext(), listRating);
        recycler2.setAdapter(adapter);
        requestMarketList(App.SelectedSuperMarket.getId());
        Log.e("testRate",String.valueOf(App.SelectedSuperMarket.getId()+" "+listRating));
        // The cart bar is set up only when the cart total is non-zero; otherwise it is hidden and
        // no scroll listener is added.
        if (userCart.getTotalPrice() != 0) {
            cart_bar.setVisibility(View.VISIBLE);
            // Opens the "CartDB" Room database on the main thread; destructive migration means a
            // schema change drops the stored cart instead of failing.
            AppDatabase db= Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
            List<CartItem> items = db.TransactionsDao().getAll();
            int quantity_total = 0;
            // Sums item quantities rather than counting rows; for example rows with quantities 2
            // and 3 give 5.
            for (int i = 0; i < db.TransactionsDao().getAll().size(); i++) {
                quantity_total += items.get(i).quantity;
            }
            db.close();
            cart_quantity.setText("" + quantity_total);
            Log.e("checkAmount",""+mMarketData.getCoupon_amount());
            // Same coupon rule as the coupon button, but only if a coupon was chosen and the
            // cart's market is the selected one. cartAmount uses the plain double text (such as
            // "65.0"), while cart_total is formatted to two decimals.
            if (!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId()) {
                if (mMarketData.getCoupon_amount() > userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) {
                    couponRemind.setVisibility(View.VISIBLE);
                    goCartCon.setVisibility(View.GONE);
                    cartAmount.setText((userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                    float amount = (float) (mMarketData.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                    remindedAmount.setText(amount+ " " + getResources().getString(R.string.egp)+" "+getString(R.string.reminded));
                }
                else  {
                    couponRemind.setVisibility(View.GONE);
                    goCartCon.setVisibility(View.VISIBLE);
                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                }
            }
            else {
                couponRemind.setVisibility(View.GONE);
                goCartCon.setVisibility(View.VISIBLE);
                cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
            }
            NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
            // Scrolling down hides the cart bar and shows the compact vendor header; scrolling up
            // does the reverse.
            scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        cart_bar.setVisibility(View.GONE);
                        Log.e("checkCart", "Down");
                        rootView.findViewById(R.id.vendor_header).setVisibility(View.VISIBLE);

                    }
                    if (scrollY < oldScrollY) {
                        cart_bar.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.vendor_header).setVisibility(View.GONE);
                        Log.e("checkCart", "Up");
                    }
                }
            });
        }
        else
            cart_bar.setVisibility(View.GONE);

        return rootView;


    }
    @Override
    public void onResume() {
        super.onResume();
        // The header badge count_cart also opens the cart.
        rootView.findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CartActivity.class);
                startActivity(intent);
            }
        });
        // The badges show the number of rows in CartDB, while cart_quantity below shows the summed
        // quantities.
        AppDatabase db= Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        int cartCount = db.TransactionsDao().getAll().size();
        // An empty cart hides both count_cart and count_cart_header.
        if (cartCount>0) {
            ((TextView) rootView.findViewById(R.id.count_cart)).setText("" + cartCount);
            rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.count_cart_header)).setText("" + cartCount);
            rootView.findViewById(R.id.count_cart_header).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.count_cart).setVisibility(View.GONE);
            rootView.findViewById(R.id.count_cart_header).setVisibility(View.GONE);
        }
        cart_bar.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), CartActivity.class);
            intent.putExtra("WhichActivity", "From_Market");
            startActivity(intent);
        });
        Log.e("totalPrice",String.valueOf(userCart.getTotalPrice()));
        // Builds the same cart summary as onCreateView; the database is closed after this block in
        // both branches.
        if (userCart.getTotalPrice() != 0) {
            Log.e("totalPrice1",String.valueOf(userCart.getTotalPrice()));
            cart_bar.setVisibility(View.VISIBLE);
            List<CartItem> items = db.TransactionsDao().getAll();
            int quantity_total = 0;
            for (int i = 0; i < db.TransactionsDao().getAll().size(); i++) {
                quantity_total += items.get(i).quantity;
            }
            // A coupon applies only when a coupon string is set and the cart's market id matches
            // the selected market.
            if (!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId()) {
                if (mMarketData.getCoupon_amount() > userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) {
                    couponRemind.setVisibility(View.VISIBLE);
                    goCartCon.setVisibility(View.GONE);
                    cartAmount.setText((userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                    float amount = (float) (mMarketData.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                    remindedAmount.setText(amount+ " " + getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));
                }
                else  {
                    couponRemind.setVisibility(View.GONE);
                    goCartCon.setVisibility(View.VISIBLE);
                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                }
            }
            else {
                couponRemind.setVisibility(View.GONE);
                goCartCon.setVisibility(View.VISIBLE);
                cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
            }
            cart_quantity.setText("" + quantity_total);
            NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
            // Replaces any earlier scroll listener; on scroll up the bar returns only if the cart
            // total is still non-zero, since it may have been emptied.
            scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        cart_bar.setVisibility(View.GONE);
                        Log.e("checkCart1", "Down");
                        rootView.findViewById(R.id.vendor_header).setVisibility(View.VISIBLE);
                    }
                    if (scrollY < oldScrollY) {
                        if (userCart.getTotalPrice() != 0)
                            cart_bar.setVisibility(View.VISIBLE);
                        Log.e("checkCart1", "Up");
                        rootView.findViewById(R.id.vendor_header).setVisibility(View.GONE);

                    }
                }
            });
        }
        else {
            Log.e("totalPrice2",String.valueOf(userCart.getTotalPrice()));
            cart_bar.setVisibility(View.GONE);
        }
        // Closes the database opened at the start of onResume, after both branches have used it.
        db.close();
    }
    @Override
    public void addToCart(Product product) {
        UserCart cart = new UserCart(requireActivity());

        boolean add_items = ModelController.getInstance().getModel().addToCart(getActivity(), product,  1, getArguments().getInt("market_id"),-1);
        if ( add_items == true) {
            // The current shop's shipping value and coupon acceptance are stored in the
            // "meltedor" preferences on each successful add.
            getContext().getSharedPreferences("meltedor",Context.MODE_PRIVATE).edit().putString("shipping_value", App.CurrentShopShipping).apply();
                    getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putBoolean("accept_coupons", App.accept_coupons).apply();
                    // Opens CartDB on the main thread to count rows for the badges; the database
                    // is closed after the quantity sum below.
                    AppDatabase db= Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                    Integer cartCount = db.TransactionsDao().getAll().size();
                // Copies the selected market's open state, payment options, name, delivery mode
                // and fee into the cart summary, so later screens read them from the cart.
                cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            // The per-km price string must be numeric: "0" sets hasKmPrice false and "2.5" sets it
            // true. A null or non-numeric value makes Double.parseDouble throw.
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0.0)
                cart.setHasKmPrice(true);
            else
                cart.setHasKmPrice(false);
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());

            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());

                    // The per-km check is run a second time with the same result as above.
                    if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0.0)
                cart.setHasKmPrice(true);
            else
                cart.setHasKmPrice(false);

                    ((TextView) rootView.findViewById(R.id.count_cart)).setText(cartCount+"");
                    rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.count_cart_header)).setText(cartCount+"");
                    rootView.findViewById(R.id.count_cart_header).setVisibility(View.VISIBLE);
                    // Logs "Add_To_Cart" to Firebase Analytics with the market name under
                    // "Add_to_Cart_from".
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Log.e("getMarketNameCheck",App.SelectedSuperMarket.getMarketName());
            Bundle bundle = new Bundle();


            bundle.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());

            mFirebaseAnalytics.logEvent("Add_To_Cart", bundle);
            Toast.makeText(getContext(), getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
                    // The total less the delivery fee is shown first, and the coupon branch below
                    // may then replace this view with the remainder card.
                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                    Log.e("couponAmount2",""+mMarketData.getCoupon_amount());
            // The coupon rule here matches onCreateView and onResume.
            if (!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId()) {
                if (mMarketData.getCoupon_amount() > userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) {
                    couponRemind.setVisibility(View.VISIBLE);
                    goCartCon.setVisibility(View.GONE);
                    cartAmount.setText((userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                    float amount = (float) (mMarketData.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                    remindedAmount.setText(amount+ " " + getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));
                }
                else  {
                    couponRemind.setVisibility(View.GONE);
                    goCartCon.setVisibility(View.VISIBLE);
                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                }
            }
            else {
                couponRemind.setVisibility(View.GONE);
                goCartCon.setVisibility(View.VISIBLE);
                cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
            }
                    // The quantity sum works like the one in onCreateView; the database is closed
                    // just after.
                    List<CartItem> items = db.TransactionsDao().getAll();
                    int quantity_total = 0;
                    for (int i = 0; i < db.TransactionsDao().getAll().size(); i++) {
                        quantity_total += items.get(i).quantity;
                    }
                    cart_quantity.setText("" + quantity_total);
                    db.close();
                    cart_bar.setVisibility(View.VISIBLE);
                    // This listener only toggles the cart bar and leaves vendor_header as it is.
                    NestedScrollView scroll = rootView.findViewById(R.id.scrollis);
                    scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY > oldScrollY) {
                                cart_bar.setVisibility(View.GONE);
                                Log.e("checkCart2", "Down");
                            }
                            if (scrollY < oldScrollY) {
                                if (userCart.getTotalPrice() != 0)
                                    cart_bar.setVisibility(View.VISIBLE);
                                Log.e("checkCart2", "Up");
                            }
                        }
                    });

        } else  {
            // The dialog's confirm button dismisses it and retries with addToCartReplace; cancel
            // only dismisses.
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.alert_to_add_to_cart))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, (dialog, which) -> {
                        dialog.dismiss();
                        Log.e("checkMarket",String.valueOf(getArguments().getInt("market_id")));
                        // Replaces the cart contents through the model with one unit of this
                        // product for the same argument market id.
                        boolean add_items1 = ModelController.getInstance().getModel().addToCartReplace(getContext(), product,  1, getArguments().getInt("market_id"),-1);
                        if ( add_items1 == true) {
                            // On success this branch saves the same preferences and cart metadata
                            // as the direct add, then logs, counts and refreshes the bar.
                            getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putBoolean("accept_coupons", App.accept_coupons).apply();
                            getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("shipping_value", App.CurrentShopShipping).apply();
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());
                            Bundle bundle = new Bundle();
                            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
                            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0.0)
                                cart.setHasKmPrice(true);
                            else
                                cart.setHasKmPrice(false);
                            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());

                            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
                            bundle.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());

                            mFirebaseAnalytics.logEvent("Add_To_Cart", bundle);
                            Toast.makeText(getContext(), getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();
                            // Opens CartDB for the badge count and quantity sum, and closes it at
                            // the end of this branch.
                            AppDatabase db = Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                            Integer cartCount = db.TransactionsDao().getAll().size();
                            ((TextView) rootView.findViewById(R.id.count_cart)).setText(cartCount + "");
                            rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.count_cart_header)).setText(cartCount + "");
                            rootView.findViewById(R.id.count_cart_header).setVisibility(View.VISIBLE);
                            cart_bar.setVisibility(View.VISIBLE);
                            if (!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId()) {
                                if (mMarketData.getCoupon_amount() > (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))) {
                                    couponRemind.setVisibility(View.VISIBLE);
                                    goCartCon.setVisibility(View.GONE);
                                    cartAmount.setText((userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                                    float amount = (float) (mMarketData.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                                    remindedAmount.setText(amount + " " + getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));
                                } else {
                                    couponRemind.setVisibility(View.GONE);
                                    goCartCon.setVisibility(View.VISIBLE);
                                    cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                                }
                            }
                            else {
                                couponRemind.setVisibility(View.GONE);
                                goCartCon.setVisibility(View.VISIBLE);
                                cart_total.setText(String.format("%.2f", userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())) + " " + getResources().getString(R.string.egp));
                            }
                            List<CartItem> items = db.TransactionsDao().getAll();
                            int quantity_total = 0;
                            for (int i = 0; i < db.TransactionsDao().getAll().size(); i++) {
                                quantity_total += items.get(i).quantity;
                            }
                            cart_quantity.setText("" + quantity_total);
                            db.close();
                        } else {
                            // Shows a long Toast if the replace is also refused.
                            Toast.makeText(getContext(), "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })                    .setIcon(R.drawable.danger)
                    .show();
        }
    }
    CircleImageView vendorLogo_header;
    TextView delivery_time;
    ImageView loading_super;
ImageView location;
TextView address;
TextView openingtimes;
TextView openorno;
    RecyclerView recycler2;
    @Override
    public void showProductDetails(Product product) {
        Intent intent = new Intent(getContext(), ProductDetailsActivity.class);

        intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
        Log.e("checkProooFR",product.getName());
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, getArguments().getInt("market_id"));
        startActivity(intent);
    }

  /**
   * Shows a bottom list of strings through PhonesAdapter in a dialog with no title; back, a touch
   * outside, or the cancel button closes it.
   */
  private void  setDialog (String[]list){
      Dialog dialog = new Dialog(getContext(),R.style.Theme_Dialog);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_list_view);
        RecyclerView recycler = dialog.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter( new PhonesAdapter(getContext(),list));
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Copies the window's current attributes so only width, height and gravity change: full
        // width, content height, pinned to the bottom.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
        wlp2.copyFrom(wlp);
        wlp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp2.gravity = Gravity.BOTTOM;
        wlp2.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp2);
        dialog.show();
  }

    @Override
    public void onMarketDataReady() {
        Log.e("ShowDataLog","onMarketDataReady");
        // If the main list lacks the id, chain stores are tried, then single dynamic markets, then
        // search results; unlike onCreateView, filter vendors are not tried. If the main list has
        // it, mMarketData is taken from there.
        SuperMarket marketData = ModelController.getInstance().getModel().getMarket(id_of_market);
        if (marketData.getMarketName() == null)
        {
            mMarketData = ModelController.getInstance().getModel().getChainStore(id_of_market);
        }
        if (mMarketData.getMarketName() == null)
        {
            mMarketData = ModelController.getInstance().getModel().getSingleDynamicMarket(id_of_market);
        }
        // The else branch runs when mMarketData already has a name; it switches to the main-list
        // entry only if that entry has a name.
        if (mMarketData.getMarketName() == null) {
            mMarketData = ModelController.getInstance().getModel().getSearchMarket(id_of_market);
        }
        else if (marketData.getMarketName() != null) {
            mMarketData = ModelController.getInstance().getModel().getMarket(id_of_market);
        }
        Log.e("getLOGGG", String.valueOf(mMarketData.getMarketName()));
        marketOfferRecyclerViewAdapter.setProductList(mMarketData.getOffers());
        marketPopularRecyclerViewAdapter.setProductList(mMarketData.getFeaturedProducts());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        App.listener = this;
        ModelController.getInstance().attachToMarketCategoriesObservers(this);
        ModelController.getInstance().attachToMarketDataObservers(this);
        try {
            marketPopularRecyclerViewAdapter.setProductListListener(this);
            marketOfferRecyclerViewAdapter.setProductListListener(App.listener);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IProductListListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ModelController.getInstance().detachFromMarketDataObservers(this);
        ModelController.getInstance().detachFromMarketCategoriesObservers(this);
    }

    @Override
    public void onCategoriesListChanged() {
        SuperMarket marketData = new SuperMarket();
        marketData = ModelController.getInstance().getModel().getMarket(id_of_market);
        if (marketData.getMarketName() == null)
            marketData = ModelController.getInstance().getModel().getChainStore(id_of_market);
        if (marketData.getMarketName() == null)
            marketData = ModelController.getInstance().getModel().getSingleDynamicMarket(id_of_market);
        List<Category> categories = marketData.getCategories();
// Filtering works on a copy so the model's category list is left as it is.
List<Category> categories_Clone = categories == null ? null : new ArrayList<>(categories);
       // With no categories yet, they are requested again and the method returns, leaving the
       // loading view as it is until a later callback.
       if (categories==null){
           ModelController.getInstance().requestMarketCategories(id_of_market);
           return;

       }
       // Removes only the first match, and the match is case-sensitive. Index i is valid in the
       // copy because nothing was removed before the break. Example: [Dairy, uncategorized,
       // Bakery] becomes [Dairy, Bakery].
       for (int i=0; i<categories.size();i++){
       if (categories.get(i).getCatName().contains("uncategorized")) {
           categories_Clone.remove(i);
           break;
       }
               }

        // handle category
        if(categories_Clone.size()==0) {
            // With no categories left, the empty view and the hiding of the loading view happen
            // only while the menu tab is open; otherwise both stay as they were.
            if (isMenuVisible) {
                empty_cat.setVisibility(View.VISIBLE);
                general_loading.setVisibility(View.GONE);
            }        }
        else {
            empty_cat.setVisibility(View.GONE);
            showCategories(categories_Clone);
        }
    }

    /**
     * Hides the loading view and fills the category adapter, resetting value_is_alot_of_one to
     * true each time before deciding.
     */
    private void showCategories(List<Category> categories) {
        value_is_alot_of_one = true;
        general_loading.setVisibility(View.GONE);
        if (categories.size() == 1) {
            value_is_alot_of_one = false;
            // A single category is skipped: its subcategories are listed directly and the flag
            // becomes false. For example one "Food" category with subcategories A and B shows A
            // and B.
            categories = categories.get(0).getSubCategories();
        }
        mCategoryRecyclerViewAdapter.setCategories(categories);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(!value_is_alot_of_one) {
            Intent intent = new Intent(getActivity(), ProductsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_CATEGORY, mCategoryRecyclerViewAdapter.getItem(position));
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, id_of_market);
            getActivity().startActivity(intent);
        }else {
            Category category = mCategoryRecyclerViewAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
            intent.putExtra(DataExchangeParam.ARG_CATEGORY, category);
            Log.e("reees",""+id_of_market+"hhuu");
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, id_of_market);
            startActivity(intent);
        }
    }
/**
 * Fetches the vendor's reviews asynchronously and, on a reply with data, swaps a new
 * RatingViewAdapter into recycler2.
 */
private void requestMarketList(int marketId){
        StoreAPIInterface gsapi = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
        Call<RatingViewMainResponse> call =  gsapi.getRatingsOfShop(marketId);

        call.enqueue(new Callback<RatingViewMainResponse>() {
            @Override
            public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                // A reply with no body or no data leaves the list empty. A network failure is
                // only logged and does not retry.
                if (response.body()==null||response.body().getData()==null){
                    Log.e("hereIm","here");
                    return;}
                // listRating now points to the server's review list; the adapter made in
                // onCreateView keeps the old empty list, so a new adapter is built.
                listRating =response.body().getData().getReviews();
                adapter =new RatingViewAdapter(getContext(), listRating );
                // Skips attaching when general_loading is null; otherwise the new adapter replaces
                // the one on recycler2.
                if (general_loading==null)return;
                else
                recycler2.setAdapter(adapter);

            }

            @Override
            public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }
}
