/*
 * A fragment that lists one market's products in a single category as a two-column grid and loads
 * them a page at a time. Each request goes to the ModelController singleton, and the answer comes
 * back through onProductListReady, which adds the page to list_products and passes the list to the
 * adapter. Scrolling near the end asks for the next page, and the search box filters list_products
 * in memory. A cart bar shows totals from UserCart and the Room "CartDB" table, and it is
 * refreshed in onResume and after each addToCart. The adapter calls back into addToCart and
 * showProductDetails.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.listener.IProductListObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays three roles. It observes product-list results, handles pull-to-refresh, and receives the
 * adapter's item actions. The adapter link is set up in onAttach.
 */
public class ProductsFragment extends Fragment implements IProductListObserver, SwipeRefreshLayout.OnRefreshListener, IProductListListener {

    /**
     * The key names are shared by newInstance and onCreate, so the two must stay in step.
     */
    private static final String ARG_MARKET_ID = "marketId";
    private static final String ARG_CATEGORY = "Categroy";
    private Category mCategory;
    private int mMarketId;
    /**
     * isLast becomes true once an empty page arrives, and after that scrolling stops asking for
     * more pages.
     */
    boolean isLast = false;
    /**
     * Blocks a second scroll-triggered request while one is pending. onProductListReady clears it.
     */
    boolean mIsLoading = false;
    /**
     * The 1-based number of the next page to request. onProductListReady moves it forward after
     * each non-null answer.
     */
    int paging_position = 1;
    /**
     * Every page loaded so far. The search filter reads from this list and never changes it.
     */
    List<Product> list_products;
    View rootView;
    /**
     * Gives the cart total, delivery fee and market id used to decide whether the cart bar shows.
     * It is created in onCreateView, so onResume and addToCart rely on the view having been built.
     */
    UserCart userCart;
    View cart_bar;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Used only for the loading GIF: a center crop with 16-pixel rounded corners, cached as the
     * decoded resource.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            ;


    TextView cart_total,cart_quantity,cartAmount,remindedAmount;
    ConstraintLayout goCartCon;
    ConstraintLayout goCart;
    ConstraintLayout couponRemind ;
    ImageView loading_super;
    View general_loading;
    RecyclerView productList;
    /**
     * Holds the last cart-bar scroll listener so it can be removed before a new one is added. This
     * keeps at most one of these on the grid.
     */
    RecyclerView.OnScrollListener cartBarScrollListener;
    /**
     * Built when the field is set, so onAttach can hand it this fragment as listener before any
     * view exists.
     */
    ProductRecyclerViewAdapter productsRecycleViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item2);

    public ProductsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the category as a Serializable and the market id as an int. onCreateView reads
     * mCategory directly, so the fragment is meant to be made through this method.
     */
    public static ProductsFragment newInstance(Category category , int marketId) {
        ProductsFragment fragment = new ProductsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY , category);
        args.putInt(ARG_MARKET_ID , marketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, mCategory stays null and mMarketId stays 0.
        if (getArguments() != null) {

            mCategory = (Category)getArguments().getSerializable(ARG_CATEGORY);
            mMarketId = getArguments().getInt(ARG_MARKET_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.list_view, container, false);
        // Paging restarts each time the view is built, so a rebuilt view starts with an empty list
        // at page 1.
        list_products = new ArrayList<>();
        paging_position = 1;
        isLast = false;
        rootView.findViewById(R.id.search).setVisibility(View.VISIBLE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        rootView.findViewById(R.id.close).setOnClickListener(view -> {
            rootView.findViewById(R.id.search_bar_container).setVisibility(View.GONE);
        });



        cart_bar=rootView.findViewById(R.id.cart_bar);
        cart_total=rootView.findViewById(R.id.textView25);
        goCart=rootView.findViewById(R.id.goCart);
        cart_quantity=rootView.findViewById(R.id.cartCount);
        goCartCon=rootView.findViewById(R.id.constraintLayout11);

        cartAmount=rootView.findViewById(R.id.amount);
        remindedAmount=rootView.findViewById(R.id.coupon_reminded);
        couponRemind=rootView.findViewById(R.id.remindedCon);

        // The cart bar shows only when the stored total price is not exactly 0.0.
        userCart=new UserCart(getActivity());
        if (userCart.getTotalPrice()!=0.0){
            cart_bar.setVisibility(View.VISIBLE);
        }
        else {
            cart_bar.setVisibility(View.GONE);
        }

        // This path adds the "WhichActivity" extra. The cart_container and count_cart clicks open
        // CartActivity without it.
        cart_bar.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), CartActivity.class);
            intent.putExtra("WhichActivity", "From_Market");
            startActivity(intent);
        });
        SearchView searchView = rootView.findViewById(R.id.searchView);
        // Shows the search bar, then performClick runs the SearchView click listener below. That
        // listener raises the keyboard and installs the query listener, so filtering only starts
        // working after this first click.
        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.search_bar_container).setVisibility(View.VISIBLE);
                searchView.performClick();
                searchView.requestFocus();

            }
        });
        goCart.setOnClickListener(view -> {

        });


        // The query listener is set again on each click, and each time it replaces the one before.
        searchView.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            searchView.setIconified(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }



                @Override
                public boolean onQueryTextChange(String s) {
                    // Case-sensitive substring match on name or description. For example, "Milk"
                    // matches "Milk 1L" but not "milk". An empty query matches every product, so
                    // clearing the box brings back the full loaded list.
                    List<Product> result = new ArrayList<>();
                    for(int  i =0 ; i <list_products.size() ; i++) {
                        if (list_products.get(i).getName().contains(s) ||list_products.get(i).getDescription().contains(s) ) {
                            result.add(list_products.get(i));
                        }
                    }
                    // Only the adapter gets the filtered list. list_products stays whole for later
                    // searches and paging.
                    productsRecycleViewAdapter.setProductList(result);
                    return true;
                }
            });

        });

        rootView.findViewById(R.id.cart_container).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getContext() , CartActivity.class));
            }
        });

        // The back view is optional in the layout. The click casts the context to Activity and
        // finishes it.
        ImageView imgBack = rootView.findViewById(R.id.back);
        if(imgBack != null) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) getContext()).finish();
                }
            });
        }

        TextView txtTitle = rootView.findViewById(R.id.title);
        txtTitle.setText(mCategory.getCatName());



        // Asks for the first page. The loader stays visible until onProductListReady hides it.
        // mIsLoading is not set here.
        ModelController.getInstance().requestProductList(mCategory.getCatID(), mMarketId , paging_position);
        general_loading = rootView.findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.VISIBLE);
        loading_super = general_loading.findViewById(R.id.general_loading);
        Glide.with(getActivity())
                .asGif().apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        productList = rootView.findViewById(R.id.rv_market_list);
        productsRecycleViewAdapter.setGlideManager(Glide.with(this));
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(productsRecycleViewAdapter);

        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e("mMarketId","Scrolled");
                if (mIsLoading) {
                    return;
                }
                Log.e("mMarketId",mMarketId+"");
                Log.e("mMarketId",mCategory.getCatID()+"");
                Log.e("mMarketId",paging_position+"");

                // Load-more check. Say 20 items are loaded and 6 children are visible starting at
                // position 14: 14 + 6 = 20 ≥ 20, so page paging_position is requested. The check
                // that list_products.size() equals the item count stops paging while a search
                // filter shows fewer items.
                int childCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItem= layoutManager.findFirstVisibleItemPosition();

                if ((childCount+pastVisibleItem >= totalItemCount)  && !isLast && mIsLoading == false  && list_products.size() == totalItemCount) {

                    general_loading.setVisibility(View.VISIBLE);
                    ModelController.getInstance().requestProductList(mCategory.getCatID(), mMarketId , paging_position);
                    mIsLoading = true;
                }
                // Positive dy means the grid moved toward its end, and the cart bar hides. Any
                // other movement shows it again, but only if the cart total is not zero.
                if (dy > 0) {
                    cart_bar.setVisibility(View.GONE);
                    Log.e("scrolled","up");

                }
                else
                {
                    Log.e("scrolled","down");
                    if (userCart.getTotalPrice()!=0.0){
                        cart_bar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return rootView;
    }


    @Override
    public void onProductListReady(List<Product> products) {
        // The page counter advances on every non-null callback, including empty results, so the
        // next request always asks for the page after the one just answered.

        // On a null result nothing is added and the counter stays, but the loader is still hidden
        // and the loading flag cleared, so scrolling can request the same page again.
        if (products != null)
        {
            paging_position ++;
            if (products.size() == 0)
            {
                isLast = true;
                general_loading.setVisibility(View.GONE);
                mIsLoading = false;
                return;
            }
            else {
                list_products.addAll(products);

                for (int i =0 ; i < products.size() ; i++) {
                    // Takes out the first product in this page whose slug is the market id
                    // followed by "-empty", then stops. Any further matches stay.
                    if (products.get(i).getSlug().equals(mMarketId + "-empty")) {
                        list_products.remove(products.get(i));
                        break;
                    }
                }

                // The adapter gets the whole accumulated list, which replaces any filtered result
                // shown at that moment.
                productsRecycleViewAdapter.setProductList(list_products);
            }

        }

        general_loading.setVisibility(View.GONE);
        mIsLoading = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered in onDetach, so list results are delivered only
        // while attached.
        ModelController.getInstance().attachToProductListObservers(this);
        try {
            // The adapter sends addToCart and showProductDetails calls back to this fragment.
            productsRecycleViewAdapter.setProductListListener((IProductListListener) this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IProductListListener");
        }
    }




    @Override
    public void onDetach() {
        super.onDetach();
        ModelController.getInstance().detachFromProductListObservers(this);
    }

    @Override
    public void onRefresh() {
        // Starts again from page 1 with an empty list. The adapter keeps showing the old items
        // until the callback delivers the new page.
        paging_position = 1;
        list_products.clear();
        ModelController.getInstance().requestProductList(mCategory.getCatID(), mMarketId , paging_position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume. Setting it again replaces the one before.
        rootView.findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getContext() , CartActivity.class));
            }
        });
        // Opens the cart database on the main thread and closes it at the end of this method. size
        // counts rows, meaning distinct cart entries, not units.
        AppDatabase db= Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int size= db.TransactionsDao().getAll().size();

        if (size>0) {
            ((TextView) rootView.findViewById(R.id.count_cart)).setText("" +size);
            rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.count_cart).setVisibility(View.GONE);
        }

        if (userCart.getTotalPrice()!=0.0){
            cart_bar.setVisibility(View.VISIBLE);
            // The coupon reminder shows when a coupon is in use, the cart belongs to the selected
            // market, and the subtotal (total minus delivery fee) is below the coupon amount. For
            // example, coupon 200, total 170 and fee 20 give a subtotal of 150, so 50 is shown as
            // the amount remaining. The fee string must parse as a double.
            if(!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId() && App.SelectedSuperMarket.getCoupon_amount() >userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())){

                couponRemind.setVisibility(View.VISIBLE);
                goCartCon.setVisibility(View.GONE);

                // Here the subtotal is printed through plain double-to-string conversion. The
                // other branch formats it to two decimals.
                cartAmount.setText(""+(userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));
                float remind = (float) (App.SelectedSuperMarket.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                remindedAmount.setText(remind+" "+getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));

            }
            else {
                couponRemind.setVisibility(View.GONE);
                goCartCon.setVisibility(View.VISIBLE);

                // The subtotal is shown with two decimals and the currency string, for example
                // 150.00.
                cart_total.setText(String.format("%.2f",userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));
            }
            // Adds up quantity across all rows, so rows with quantities 3 and 1 show 4 here while
            // count_cart shows 2.
            int total_products=0;
            for (int j=0; j<db.TransactionsDao().getAll().size(); j++){
                total_products+=db.TransactionsDao().getAll().get(j).quantity;
            }
            cart_quantity.setText(""+total_products);
            // The old listener comes off before the new one goes on, so repeated resumes don't
            // stack listeners.
            productList.removeOnScrollListener(cartBarScrollListener);
            cartBarScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        cart_bar.setVisibility(View.GONE);
                        Log.e("scrolled","up");

                    }
                    else
                    {
                        Log.e("scrolled","down");
                        if (userCart.getTotalPrice()!=0.0){
                            cart_bar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            productList.addOnScrollListener(cartBarScrollListener);
        }
        else {
            Log.e("totalPrice2",userCart.getTotalPrice()+"");
            cart_bar.setVisibility(View.GONE);
        }
        db.close();



    }

    @Override
    public void addToCart(Product product) {
        // A fresh UserCart receives the selected market's settings after a successful add. The
        // totals and coupon check below read the userCart field instead.
        UserCart cart=new UserCart(requireActivity());
        // Adds one unit of the product for this market.
        if (ModelController.getInstance().getModel().addToCart(getContext() , product ,  1 , mMarketId , -1)) {

            // accept_coupons and shipping_value are stored in the "meltedor" preferences as the
            // app holds them when the product is added.
            getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putBoolean("accept_coupons", App.accept_coupons).apply();
            getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("shipping_value", App.CurrentShopShipping).apply();
            AppDatabase db= Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
            List<CartItem> products_cart=db.TransactionsDao().getAll();

            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            // A per-km price is marked when the selected market's price per km parses to anything
            // other than 0.0. A value that does not parse throws.
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0.0){
                cart.setHasKmPrice(true);
            }
            else {
                cart.setHasKmPrice(false);
            }
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
            // The row count is read after the add. It feeds the count_cart badge below.
            int total_cart=products_cart.size();
            if (!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId() && App.SelectedSuperMarket.getCoupon_amount() >userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())){

                couponRemind.setVisibility(View.VISIBLE);
                goCartCon.setVisibility(View.GONE);

                cartAmount.setText(""+(userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));
                float remind = (float) (App.SelectedSuperMarket.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                remindedAmount.setText(remind+" "+getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));

            }
            else {
                couponRemind.setVisibility(View.GONE);
                goCartCon.setVisibility(View.VISIBLE);

                cart_total.setText(String.format("%.2f",userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));
            }
            int total_products=0;
            for (int j=0; j<db.TransactionsDao().getAll().size(); j++){
                total_products+=db.TransactionsDao().getAll().get(j).quantity;
            }
            cart_quantity.setText(""+total_products);
            db.close();
            // After a successful add, the bar is shown without checking the total.
            cart_bar.setVisibility(View.VISIBLE);
            // The scroll listener is swapped the same way as in onResume.
            productList.removeOnScrollListener(cartBarScrollListener);
            cartBarScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        cart_bar.setVisibility(View.GONE);
                        Log.e("scrolled","up");

                    }
                    else
                    {
                        Log.e("scrolled","down");
                        if (userCart.getTotalPrice()!=0.0){
                            cart_bar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            productList.addOnScrollListener(cartBarScrollListener);

            ((TextView) rootView.findViewById(R.id.count_cart)).setText("" + total_cart);
            rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
            Bundle params1 = new Bundle();
            params1.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
            // Logs an Add_To_Cart analytics event tagged with the selected market's name.
            mFirebaseAnalytics.logEvent("Add_To_Cart", params1);
            Toast.makeText(getContext(), getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
        } else {

            // When addToCart returns false, the user is asked to confirm a replacement. Cancel
            // only closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.alert_to_add_to_cart))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Replaces the cart contents with this product and repeats the
                            // settings, badge and totals updates from the direct-add path. It does
                            // not change cart_bar visibility or the scroll listener.
                            if (ModelController.getInstance().getModel().addToCartReplace(getContext() , product ,  1 , mMarketId , -1)) {
                                getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putBoolean("accept_coupons", App.accept_coupons).apply();
                                getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("shipping_value", App.CurrentShopShipping).apply();

                                // This local instance shadows the field and is fetched again for
                                // this one event.
                                FirebaseAnalytics mFirebaseAnalytics;
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                                Bundle params1 = new Bundle();
                                params1.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
                                mFirebaseAnalytics.logEvent("Add_To_Cart", params1);

                                cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                                cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                                cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                                cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                                cart.setMarketName(App.SelectedSuperMarket.getMarketName());
                                if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0.0){
                                    cart.setHasKmPrice(true);
                                }
                                else {
                                    cart.setHasKmPrice(false);
                                }
                                cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
                                cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());

                                Toast.makeText(getContext(), getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();

                                AppDatabase db= Room.databaseBuilder(getContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                                // The badge shows the row count after the replacement.
                                int size= db.TransactionsDao().getAll().size();
                                ((TextView) rootView.findViewById(R.id.count_cart)).setText("" + size);
                                rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);

                                if(!App.useCoupon.isEmpty() && userCart.getMarketId() == App.SelectedSuperMarket.getId() && App.SelectedSuperMarket.getCoupon_amount() >userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())){

                                    couponRemind.setVisibility(View.VISIBLE);
                                    goCartCon.setVisibility(View.GONE);

                                    cartAmount.setText(""+(userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));
                                    float remind = (float) (App.SelectedSuperMarket.getCoupon_amount() - (userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue())));
                                    remindedAmount.setText(remind+" "+getResources().getString(R.string.egp)+" "+getResources().getString(R.string.reminded));

                                }
                                else {
                                    couponRemind.setVisibility(View.GONE);
                                    goCartCon.setVisibility(View.VISIBLE);
                                    cart_total.setText(String.format("%.2f",userCart.getTotalPrice()-Double.parseDouble(userCart.getMarketDeliveryFeesValue()))+" "+getResources().getString(R.string.egp));

                                }

                                int total_products=0;
                                for (int j=0; j<db.TransactionsDao().getAll().size(); j++){
                                    total_products+=db.TransactionsDao().getAll().get(j).quantity;
                                }
                                cart_quantity.setText(""+total_products);
                                db.close();


                            } else {
                                // When the replacement fails, a fixed error message is shown and
                                // the views stay as they were.
                                Toast.makeText(getContext(), "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                            }
                        }
                    })

                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setIcon(R.drawable.danger)
                    .show();

        }
    }

    @Override
    public void showProductDetails(Product product) {
        // ProductDetailsActivity receives the product and the market id as extras.
        Intent i =  new Intent(getContext() , ProductDetailsActivity.class);
        i.putExtra(DataExchangeParam.ARG_PRODUCT, product);
        i.putExtra(DataExchangeParam.ARG_MARKET_ID, mMarketId);
        startActivity(i);
    }
}
