package com.meltedor.android.userapp.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.chat.Chat;
import com.meltedor.android.userapp.model.Chains.ChainModelResponse;
import com.meltedor.android.userapp.model.FilterParamData;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.SliderImageModel;
import com.meltedor.android.userapp.model.SliderImageModelResponse;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseSingle;
import com.meltedor.android.userapp.model.data.display_value_item;
import com.meltedor.android.userapp.model.filterDataModel;
import com.meltedor.android.userapp.model.listener.FilterVendorsListener;
import com.meltedor.android.userapp.model.listener.IMarketsListObserver;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.adapter.AllCategoriesAdapter;
import com.meltedor.android.userapp.ui.adapter.ChainAdapter;
import com.meltedor.android.userapp.ui.adapter.FilterParamsAdapter;
import com.meltedor.android.userapp.ui.adapter.MarketChainAdapter;
import com.meltedor.android.userapp.ui.adapter.MarketsRecycleViewAdapter;
import com.meltedor.android.userapp.ui.adapter.CirclesSliderImagesRecycler;
import com.meltedor.android.userapp.ui.fragment.Favourite_View;
import com.meltedor.android.userapp.ui.fragment.OffersNearbyFragment;
import com.meltedor.android.userapp.ui.fragment.PointsFragment;
import com.meltedor.android.userapp.ui.fragment.ProductsViewAll;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.ui.listener.LIstenerToSlider;
import com.meltedor.android.userapp.ui.listener.listen_to_change_category;
import com.meltedor.android.userapp.ui.listener.onSelectedFilters;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.utils.Network;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.imaginativeworld.whynotimagecarousel.CarouselItem;
import org.imaginativeworld.whynotimagecarousel.ImageCarousel;
import org.imaginativeworld.whynotimagecarousel.OnItemClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements IMarketListListener, IMarketsListObserver, SwipeRefreshLayout.OnRefreshListener, IUserDataObserver, listen_to_change_category, LIstenerToSlider, ISingleMarketObserver, onSelectedFilters, FilterVendorsListener {

    /**
     * Request code that ties the FirebaseUI sign-in started by openAuthenticationDialog to its
     * result in onActivityResult; results with any other request code are passed to super and
     * otherwise ignored.
     */
    private static final int RC_SIGN_IN = 123;

    /**
     * Room migration objects whose migrate bodies are empty, so running one executes no SQL
     * against the database.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };
    /**
     * Set when a page comes back empty so the scroll listener stops asking for more; onRefresh,
     * onResume and change_category clear it.
     */
    boolean isLast = false;
    final String MAIN_FRAGMENT_TAG = "main_fragment";
    DrawerLayout drawer;
    NavigationView navigationView;
    ImageView filterVendors;
    View general_loading;
    ImageView loading_super;
    /**
     * Selected filter values joined with a comma and a space by getSelectedFilters; it is resent
     * unchanged with every later filter page, so paging keeps the same filter.
     */
    String filterString = "";
    List<String> selectedFilters = new ArrayList<>();
    Context context;
    private ChainAdapter chainAdapter;
    private MarketChainAdapter marketChainAdapter;
    /**
     * Category value sent with every non-filter vendor request; seeded from App.selected_cat_Name
     * in onCreate and replaced by change_category and ListenerToSlider.
     */
    private String catCode = "";
    List<filterDataModel> filterParamData = new ArrayList<>();
    /**
     * One-based number of the next page to request. Both list callbacks increment it on every
     * reply they receive, including an empty or null one, and onRefresh, change_category,
     * ListenerToSlider and getSelectedFilters put it back to 1.
     */
    int page = 1;
    FilterParamsAdapter filterParamsAdapter;
    int selected_is = 0;
    private SwipeRefreshLayout swipeLayout;
    private ModelController controller;
    AllCategoriesAdapter adapter_categories;
    ScrollView nestedScrollView;
    CirclesSliderImagesRecycler adapter_images;
    ArrayList<SliderImageModel> list_images;
    private int badgeCount;
    /**
     * Location read from the UserLocation preferences by getSharedLocation, each empty when never
     * stored; whether lat is empty decides, in onCreate, between sending coordinates and sending
     * area and city names.
     */
    String cityAr = "", cityEn = "", distAr = "", distEn = "", lat = "", _long = "";
    RequestOptions options;
    /**
     * Every market loaded so far for the current category or filter. Each restart (refresh,
     * category change, slider category, new filters) swaps in a new empty list, and the scroll
     * listener pages only once it holds at least nine markets.
     */
    List<SuperMarket> vendorList;
    List<SuperMarket> vendorChainList;
    List<SuperMarket> marketList_chain;

    /**
     * Chooses requestFilterVendors instead of requestVendorList in the scroll listener, onRefresh
     * and onResume. onCreate sets it false and getSelectedFilters sets it true; no other shown
     * code writes it.
     */
    boolean isFilter = false;
    FirebaseAnalytics mfirebaseAnalytics;
    List<ChainModelResponse> chainModelList;
    private boolean isChainOpen = true;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Holds the wallet subscriptions made by getUserWallet; disposing it in onDestroy stops their
     * callbacks from reaching views of a destroyed activity.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Location parameters fixed once in onCreate: either areaCode and cityCode are set with
     * country and destination is null, or destination holds "lat,long" and the other three are
     * null. Every non-filter vendor request and the slider request pass them unchanged.
     */
    private String areaCode = null;
    private String cityCode = null;
    private String destination = "";
    private String country = "";

    /**
     * Builds the screen in a fixed order: starts the filter-parameter request, reads the saved
     * location, loads categories from ModelController, configures the carousel, search box, drawer
     * and adapters, and registers as an observer. It sends no vendor request itself; onResume
     * sends the first page after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Called before categories and general_loading are looked up; this relies on the response
        // arriving after onCreate returns, as Retrofit's default Android callback executor posts
        // it to the main thread.
        requestFilterParams(Locale.getDefault().getLanguage());
        general_loading = findViewById(R.id.show_loading2);
        isFilter = false;
        loading_super = findViewById(R.id.general_loading);
        // Center-crops, rounds corners by 16 pixels and keeps the decoded resource in Glide's disk
        // cache; here it shapes the animated loading image.
        options = new RequestOptions().centerCrop().transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).asGif().apply(options).load(R.drawable.sb_progress).into(loading_super);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        vendorList = new ArrayList<>();
        context = this;
        filterVendors = findViewById(R.id.filterVendors);
        mfirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Resets the launcher icon badge to zero each time the screen is created.
        ShortcutBadger.applyCount(this, 0);
        chainLists = new ArrayList<>();
        FirebaseAnalytics.getInstance(this);
        // The slider listener is this activity itself, so the carousel's category slides call
        // ListenerToSlider on the same instance.
        listenner = (LIstenerToSlider) this;
        list_images = new ArrayList<>();
        carouselItems = new ArrayList<>();
        categories = findViewById(R.id.categories);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categories.setLayoutManager(horizontalLayoutManagaer);
        categoreis_data = new ArrayList<>();
        // Must run before the lat test below, which reads the strings it fills.
        getSharedLocation();
        // Categories come from the supported-areas data cached in ModelController; without it,
        // AppScreen is started and this activity is finished.
        if (ModelController.getInstance().getSupportedAreas() != null
                && ModelController.getInstance().getSupportedAreas().getData() != null) {
            categoreis_data = ModelController.getInstance().getSupportedAreas().getData();
        } else {
            Intent i = new Intent(this, AppScreen.class);
            startActivity(i);
            finish();
        }
        // An empty latitude selects the name-based location. Example: distEn "A", distAr "B",
        // cityEn "C", cityAr "D" give areaCode "A-B" and cityCode "C-D" with a null destination; a
        // stored latitude "30.1" and longitude "31.2" instead give destination "30.1,31.2" and
        // null codes.
        if (lat.isEmpty()) {
            areaCode = distEn + "-" + distAr;
            cityCode = cityEn + "-" + cityAr;
            Log.e("checkLat", lat + "ss" + _long);
            country = "eg";
            destination = null;
        } else {
            destination = lat + "," + _long;
            Log.e("checkLat", destination);
            areaCode = null;
            cityCode = null;
            country = null;
        }
        catCode = App.selected_cat_Name;
        adapter_categories = new AllCategoriesAdapter(this, categoreis_data, App.selected_cat, this);
        categories.scrollToPosition(App.selected_cat);
        // Connectivity is checked only once here; the retry button hides the banner and recreates
        // the activity, which runs onCreate again from the top and repeats the check.
        Boolean isNotConnected = !isNetworkAvailable(this);
        if (isNotConnected) {
            View contianer_no_connection = findViewById(R.id.no_connection);
            contianer_no_connection.setVisibility(View.VISIBLE);
            findViewById(R.id.retry).setOnClickListener(v -> {
                contianer_no_connection.setVisibility(View.GONE);
                recreate();
            });
        }
        // Turns the carousel into a plain auto-advancing strip with no scaling, shadows or arrow
        // buttons, moving to the next slide every 3000 milliseconds.
        carousel = findViewById(R.id.carousel);
        carousel.setScaleOnScroll(false);
        carousel.setBottomShadowAlpha(0);
        carousel.findViewById(R.id.previous_button_container).setVisibility(View.GONE);
        carousel.findViewById(R.id.next_button_container).setVisibility(View.GONE);
        carousel.setTopShadowHeight(0);
        carousel.setTopShadowAlpha(0);
        carousel.setShowBottomShadow(false);
        carousel.setBottomShadowHeight(0);
        carousel.setAutoPlay(true);
        carousel.setAutoPlayDelay(3000);
        // Carousel positions match list_images because GetTitleData adds one carousel item per
        // image in the same order. The slide's type string picks the action, and getAction holds a
        // product id, market id, web address or store id depending on that type; a type matching
        // none of the five branches does nothing.
        carousel.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, @NonNull CarouselItem carouselItem) {
                if (list_images.get(position).getType().equals("Product ID")) {
                    GotoProduct(position);
                } else if (list_images.get(position).getType().equals("User ID")) {
                    ModelController controller = ModelController.getInstance();
                    // The market id is parsed with Integer.parseInt, so a non-numeric action
                    // throws NumberFormatException. The reply arrives in onGetSingleMarketById,
                    // which opens the market and detaches this observer again.
                    controller.getSuperMarketByID(Integer.parseInt(list_images.get(position).getAction()));
                    controller.attachToSingleMarketObservers(MainActivity.this);
                } else if (list_images.get(position).getType().equals("External Link")) {
                    Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(list_images.get(position).getAction()));
                    // Started from the application context, which is not an Activity, so the
                    // new-task flag is needed for startActivity to accept the intent.
                    goToWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(goToWeb);
                } else if (list_images.get(position).getType().equals("User OnSale Products")) {
                    GotoSuperMarketOffers(position);
                } else if (list_images.get(position).getType().equals("Store Cat")) {
                    if (listenner != null) {
                        listenner.ListenerToSlider(list_images.get(position).getCategory_id());
                    }
                }
            }

            @Override
            public void onLongClick(int position, @NonNull CarouselItem carouselItem) {

            }
        });
        // Opens the filter screen; returning from it resumes this activity, and onResume requests
        // the current page again.
        filterVendors.setOnClickListener(view1 -> {
            Intent i = new Intent(this, FilterVendors.class);
            startActivity(i);
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        GetTitleData();
        marketList_global = new ArrayList<>();
        chainStores = new ArrayList<>();
        marketsRecycleViewAdapter = new MarketsRecycleViewAdapter(this);
        chainAdapter = new ChainAdapter(this);
        marketChainAdapter = new MarketChainAdapter(this);
        // Closing the search bar restores the unfiltered state: the adapters get
        // marketList_global, chainLists and chainStores back, both chain lists become visible, the
        // no-results view and search bar are hidden, and the keyboard is dismissed from the search
        // field's window.
        findViewById(R.id.close).setOnClickListener(v -> {
            marketsRecycleViewAdapter.setMarketList(marketList_global);
            chainAdapter.setChainList(chainLists);
            chainAdapter.setChainName(chainName);
            chainList.setVisibility(View.VISIBLE);
            chainListClosed.setVisibility(View.VISIBLE);
            marketChainAdapter.setMarketList(chainStores);
            findViewById(R.id.no_markets).setVisibility(View.GONE);
            findViewById(R.id.search_bar_container).setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.filter_edittext).getWindowToken(), 0);
        });
        findViewById(R.id.search).setOnClickListener(v -> {
            startActivity(new Intent(this, SearchVendors.class));
        });
        EditText editText = findViewById(R.id.filter_edittext);
        // The keyboard search action only hides the keyboard and logs the query as a
        // Vendors_Search analytics event; filtering itself happens in the text watcher as each
        // character changes.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(findViewById(R.id.filter_edittext).getWindowToken(), 0);
                Log.e("afterSearch", "after search here");
                FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Vendors_Search", v.getText().toString());
                mfirebaseAnalytics.logEvent("Vendors_Search", bundle);
                handled = true;
            }
            return handled;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty query restores marketList_global. Otherwise markets are matched by
                // case-insensitive substring on name, and the chain lists stay hidden while a
                // query is active.
                if (((EditText) findViewById(R.id.filter_edittext)).getText().toString().isEmpty()) {
                    marketsRecycleViewAdapter.setMarketList(marketList_global);
                    chainList.setVisibility(View.GONE);
                    chainListClosed.setVisibility(View.GONE);
                    findViewById(R.id.no_markets).setVisibility(View.GONE);
                } else {
                    // Example: with markets "Fresh Mart" and "Bakery", typing "MART" lowercases
                    // both sides, so only "Fresh Mart" is kept; typing "xyz" keeps none and shows
                    // the no-markets view. Only names in marketList_global are searched, so
                    // markets on pages not yet loaded cannot match.
                    List<SuperMarket> filtered_Data = new ArrayList<>();
                    for (int i = 0; i < marketList_global.size(); i++) {
                        chainList.setVisibility(View.GONE);
                        chainListClosed.setVisibility(View.GONE);
                        if (marketList_global.get(i).getMarketName().toLowerCase().contains(((EditText) findViewById(R.id.filter_edittext)).getText().toString().toLowerCase())) {
                            filtered_Data.add(marketList_global.get(i));
                        }
                    }
                    if (filtered_Data.size() == 0) {
                        findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
                        chainList.setVisibility(View.GONE);
                        chainListClosed.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.no_markets).setVisibility(View.GONE);
                        chainList.setVisibility(View.GONE);
                        chainListClosed.setVisibility(View.GONE);
                    }
                    marketsRecycleViewAdapter.setMarketList(filtered_Data);
                    marketChainAdapter.setMarketList(chainStores);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the cart and tells it, through the WhichActivity extra, that it was reached from
        // this screen.
        findViewById(R.id.cart_container).setOnClickListener(v -> {
            Intent i = new Intent(this, CartActivity.class);
            Bundle data = new Bundle();
            i.putExtra("WhichActivity", "From_Main");
            startActivity(i);
        });
        // Sets drawer and navigationView, which onStart and onResume use, so it has to run during
        // onCreate.
        initToolBarAnNavMenu();
        // Glide is bound to the application context here, so the adapter's image loads follow the
        // application's lifecycle rather than this activity's.
        marketsRecycleViewAdapter.setGlideManager(Glide.with(getApplicationContext()));
        swipeLayout = findViewById(R.id.swipe_layout_main);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setRefreshing(false);
        LinearLayoutManager vendorManager = new LinearLayoutManager(this);
        RecyclerView marketList = findViewById(R.id.rv_market_list);
        controller = ModelController.getInstance();
        // Registered before onResume sends the first request, so no reply is lost; the detach
        // calls are in onDetachedFromWindow.
        controller.attachToFilterVendorsObservers(this);
        controller.attachToMarketListObservers(this);
        // chainList shows chains that are open and chainListClosed those that are not;
        // onMarketChainsReady attaches chainAdapter to one of them depending on the open flag it
        // receives.
        chainList = findViewById(R.id.recycler1);
        chainListClosed = findViewById(R.id.recycler3);
        chainAdapter.setChainList(chainLists);
        chainAdapter.setChainName(chainName);
        marketList.setLayoutManager(vendorManager);
        marketList.setAdapter(marketsRecycleViewAdapter);
        // Loads the next page once the scroll view reaches its bottom
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Scroll events fire many times per gesture; this flag drops them while a page request
            // is outstanding.
            if (mIsLoading) return;
            View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
            // Distance in pixels between the bottom of the scroll content and the bottom of the
            // visible area. Example: content bottom 2400, view height 800 and scrollY 1600 give 0,
            // so the next page loads; at scrollY 1590 the value is 10 and nothing happens.
            int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
            Log.e("diff", "" + diff);
            // The single & evaluates both sides, which for two booleans gives the same result as
            // &&. Only an exact zero counts as reaching the bottom.
            if (diff == 0 & !isLast) {
                // Paging starts only once at least nine markets are loaded, so a first page with
                // fewer than nine never triggers a second request from scrolling.
                if (vendorList.size() >= 9) {
                    general_loading.setVisibility(View.VISIBLE);
                    if (isFilter) {
                        Log.e("vendorListSize", "requestFilter");
                        ModelController.getInstance().requestFilterVendors(filterString, page, lat, _long);
                    } else {
                        ModelController.getInstance().requestVendorList(areaCode, cityCode, catCode, page, destination);
                    }
                    findViewById(R.id.lottie).setVisibility(View.GONE);
                    // Stays true until onMarketListReady, onFilterVendorsReady or
                    // onMarketChainsReady clears it, so repeated bottom events do not send the
                    // same page twice.
                    mIsLoading = true;
                }
            }
        });
        // The filter button hides the keyboard and finishes this activity, returning to whatever
        // screen started it.
        findViewById(R.id.filter).setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.filter_edittext)).getWindowToken(), 0);
            finish();
        });
    }

    boolean mIsLoading = false;

    /**
     * Saves the area, city and category codes under DataExchangeParam keys before the superclass
     * saves view state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(DataExchangeParam.ARG_AREA_CODE, areaCode);
        outState.putString(DataExchangeParam.ARG_CITY_CODE, cityCode);
        outState.putString(DataExchangeParam.ARG_CAT_CODE, catCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the drawer toggle, the menu button and the navigation item handler. The signed-in user
     * is read once here, so the menu button refreshes the wallet only if a user was signed in when
     * this ran.
     */
    public void initToolBarAnNavMenu() {
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ImageView show_filter = findViewById(R.id.menu);
        UserData userData = ModelController.getInstance().getModel().getUser();
        show_filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens the drawer from the side matching the layout direction, right for
                // right-to-left and left otherwise, and refreshes the wallet in both cases when a
                // user is present.
                if (ViewCompat.getLayoutDirection(drawer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    drawer.openDrawer(Gravity.RIGHT);
                    if (userData != null) {
                        getUserWallet();
                    }
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                    if (userData != null) {
                        getUserWallet();
                    }
                }
            }
        });
        navigationView = findViewById(R.id.nav_view);
        // The shopping-list entry is hidden each time the drawer is set up.
        navigationView.getMenu().findItem(R.id.nav_shopping_list).setVisible(false);
        // Most entries require a signed-in user and otherwise show a long toast without opening
        // anything. Returning false for unknown ids tells NavigationView not to mark that item as
        // selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.e("valueis", "item_id :" + item.getTitle());
                int itemId = item.getItemId();
                boolean isFound = true;
                switch (itemId) {
                    case R.id.nav_chat:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, Chat.class));
                        }
                        break;
                    case R.id.nav_profile:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, ProfileFragment.class));
                        }
                        break;
                    case R.id.nav_favorite:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, Favourite_View.class));
                        }
                        break;
                    case R.id.nav_contact_us:
                        startActivity(new Intent(MainActivity.this, ContactUs.class));
                        break;
                    case R.id.nav_offers_nearby:
                        startActivity(new Intent(MainActivity.this, OffersNearbyFragment.class));
                        break;
                    // This entry doubles as sign-in and sign-out, matching the title onResume
                    // gives it. Without a model user it attaches for the user-data reply and
                    // either exchanges the existing Firebase user's token or opens the sign-in
                    // screen; with one it signs out of Firebase, clears the model user and
                    // finishes this activity.
                    case R.id.nav_logout:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Attached before any request is sent so onUserDataReady receives the
                            // reply; onUserDataReady detaches it.
                            ModelController.getInstance().attachToUserDataObservers(MainActivity.this);
                            if (user != null) {
                                getTokenAndAuthenticate();
                            } else {
                                openAuthenticationDialog();
                            }
                        } else {
                            FirebaseAuth.getInstance().signOut();
                            ModelController.getInstance().getModel().setUser(null);
                            finish();
                        }
                        break;
                    case R.id.nav_my_orders:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, OrdersActivity.class));
                        }
                        break;
                    case R.id.refer_a_friend:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            GenerateLink();
                        }
                        break;
                    case R.id.nav_wallet:
                        startActivity(new Intent(MainActivity.this, ActivityOfWallet.class));
                        break;
                    case R.id.nav_loyalty_points:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(MainActivity.this, "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, PointsFragment.class));
                        }
                        break;
                    case R.id.nav_share_on_social_media:
                        // Shares a fixed text message through the system chooser.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                                " نزل التطبيق من هنا : http://share.example/app");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share Text!"));
                        break;
                    default:
                        isFound = false;
                }
                return isFound;
            }
        });
    }

    /**
     * Closes the drawer every time the activity becomes visible, on the side chosen by the layout
     * direction, so it is not left open after returning from a screen opened from it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ViewCompat.getLayoutDirection(drawer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    /**
     * Shows a full-screen image dialog, used for markets that are on hold; tapping the image
     * container, tapping outside or pressing back closes it.
     */
    private void setDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.findViewById(R.id.container_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The current window attributes are copied first, so only width, height and gravity change
        // and the theme's other window settings are kept.
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wlp);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Shows a full-screen dialog titled with the chain name, formatted into the chain_branches
     * string, that lists App.mainData.getAllstores(). It also replaces marketChainAdapter, points
     * chainAdapter at App.mainData.getChain() and reassigns the marketList field to the dialog's
     * list, so these changes outlive the dialog.
     */
    private void setDialogToShow(String chainTitle) {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_supermarkets);
        MarketsRecycleViewAdapter adapter = new MarketsRecycleViewAdapter(this);
        adapter.setGlideManager(Glide.with(getApplicationContext()));
        marketChainAdapter = new MarketChainAdapter(this);
        marketChainAdapter.setGlideManager(Glide.with(getApplicationContext()));
        adapter.setMarketList(App.mainData.getAllstores());
        chainAdapter.setChainList(App.mainData.getChain());
        LinearLayoutManager vendorManager = new LinearLayoutManager(this);
        try {
            // Chain taps come back to onItemClick, which may open this dialog again when the
            // chosen market has branches.
            chainAdapter.setOnItemClickListener((IMarketListListener) MainActivity.this);
            Log.e("callback_m", String.valueOf(this));
        } catch (ClassCastException exception) {
            throw new ClassCastException(" must implement IMarketListListener");
        }
        marketList = dialog.findViewById(R.id.list);
        ((TextView) dialog.findViewById(R.id.title)).setText(getString(R.string.chain_branches, chainTitle));
        marketList.setLayoutManager(vendorManager);
        marketList.setAdapter(adapter);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wlp);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Routes a market tap in a fixed order: markets with branches open the branch dialog, then
     * on-hold markets get the image dialog, then closed markets and busy markets get a
     * confirmation, and any other market opens at once. Example: a market that is both closed and
     * busy gets only the closed alert because that test comes first.
     */
    @Override
    public void onItemClick(SuperMarket market) {
        Log.e("onclickchain", market.getMarketName());
        if (market.isHasBranches()) {
            setDialogToShow(market.getMarketName());
        } else if (market.isOnHold()) {
            setDialog();
        } else if (!market.isOpen()) {
            // The closed alert text joins two resource strings with the market name and its
            // delivery start time; continuing opens the market with the same steps as the direct
            // path.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_closed_alert)
                    .setMessage(getString(R.string.title_closed_alert_now) + " " + market.getMarketName() + " " + getString(R.string.desc_closed_alert) + market.getDeliveryStartTime())
                    .setPositiveButton(R.string.continue_closed_alert, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.filter_edittext)).getWindowToken(), 0);
                            Intent i = new Intent(MainActivity.this, MarketDataActivity.class);
                            i.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
                            // The selected market is stored in static App fields besides the id
                            // extra; these are overwritten by every market opened from this
                            // screen.
                            App.CLICKED_SHOP = market.getMarketName();
                            App.CLICKED_SHOP_ID = market.getId();
                            App.SelectedSuperMarket = market;
                            FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("Market_Name", market.getMarketName());
                            mfirebaseAnalytics.logEvent("Store_opened", bundle);
                            App.accept_coupons = market.isAccept_coupons();
                            startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cencel_closed_alert, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.danger)
                    .show();
        } else if (market.isBusy()) {
            // The busy alert uses literal text built around the market name; continuing performs
            // the same steps as the closed case.
            new AlertDialog.Builder(this)
                    .setTitle("المتجر مشغول")
                    .setMessage(market.getMarketName() + " مشغول الأن .. سيتم استكمال الطلب و مضاعفة وقت التوصيل . ")
                    .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.filter_edittext)).getWindowToken(), 0);
                        Intent intent = new Intent(this, MarketDataActivity.class);
                        FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        Bundle bundle = new Bundle();
                        bundle.putString("Market_Name", market.getMarketName());
                        mfirebaseAnalytics.logEvent("Store_opened", bundle);
                        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
                        App.CLICKED_SHOP = market.getMarketName();
                        App.CLICKED_SHOP_ID = market.getId();
                        App.SelectedSuperMarket = market;
                        App.accept_coupons = market.isAccept_coupons();
                        startActivity(intent);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cencel_closed_alert, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.danger)
                    .show();
        } else {
            // Open markets skip any dialog: the keyboard is hidden, a Store_opened event is logged
            // with the market name, and MarketDataActivity starts with the id extra.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.filter_edittext)).getWindowToken(), 0);
            Intent intent = new Intent(this, MarketDataActivity.class);
            FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("Market_Name", market.getMarketName());
            mfirebaseAnalytics.logEvent("Store_opened", bundle);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
            App.CLICKED_SHOP = market.getMarketName();
            App.CLICKED_SHOP_ID = market.getId();
            App.SelectedSuperMarket = market;
            App.accept_coupons = market.isAccept_coupons();
            startActivity(intent);
        }
    }

    /**
     * Called by ModelController with one batch of chains. Chains accumulate in chainLists across
     * pages, and chainAdapter is attached, with a new vertical layout manager, to chainList when
     * the chains are open or to chainListClosed when they are not. It also clears mIsLoading and
     * hides the loading views.
     */
    @Override
    public void onMarketChainsReady(List<SuperMarketsResponseMain2> chains, String chainName, Boolean isChainOpen) {
        Log.e("chainsReady", "" + chains.size());
        findViewById(R.id.no_vendors).setVisibility(View.GONE);
        mIsLoading = false;
        general_loading.setVisibility(View.GONE);
        chainLists.addAll(chains);
        this.chainName = chainName;
        App.isChainOpen = isChainOpen;
        findViewById(R.id.lottie).setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        if (isChainOpen) {
            chainList.setLayoutManager(linearLayoutManager);
            chainList.setAdapter(chainAdapter);
        } else {
            chainListClosed.setLayoutManager(linearLayoutManager);
            chainListClosed.setAdapter(chainAdapter);
        }
        chainAdapter.setChainList(chainLists);
        chainAdapter.setChainName(this.chainName);
        chainAdapter.setChainOpen(isChainOpen);
        // The no-markets view is hidden only when at least one chain has been collected.
        if (!chainLists.isEmpty())
            findViewById(R.id.no_markets).setVisibility(View.GONE);
    }

    /**
     * Keeps the latest chain stores; the close button and the search watcher later hand this list
     * to marketChainAdapter.
     */
    @Override
    public void onChainStoresReady(List<SuperMarket> chainStores) {
        this.chainStores = chainStores;
        MarketChainAdapter adapter = new MarketChainAdapter(this);
        adapter.setMarketList(this.chainStores);
    }

    @Override
    public void onMarketListChanged() {
    }

    /**
     * Receives one page of markets for the current category, and page is incremented before the
     * result is checked. Example: after a refresh page is 1; a reply of ten markets makes page 2
     * and vendorList ten long; a following empty reply makes page 3 and sets isLast, so scrolling
     * stops.
     */
    @Override
    public void onMarketListReady(List<SuperMarket> markets) {
        mIsLoading = false;
        findViewById(R.id.no_vendors).setVisibility(View.GONE);
        general_loading.setVisibility(View.GONE);
        page++;
        if (markets != null) {
            findViewById(R.id.lottie).setVisibility(View.GONE);
            if (markets.size() == 0) {
                isLast = true;
                // An empty reply with nothing loaded shows the no-markets view; an empty later
                // page leaves the markets already shown in place.
                if (vendorList.isEmpty()) {
                    marketsRecycleViewAdapter.setMarketList(vendorList);
                    findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
                }
                swipeLayout.setRefreshing(false);
                return;
            } else {
                // vendorList accumulates all pages and is what the adapter shows.
                // marketList_global refers to that same accumulated list, and the search box
                // filters that list.
                vendorList.addAll(markets);
                // The accumulated list is stored in ModelController's model as well as being
                // shown.
                ModelController.getInstance().getModel().setMarketList(vendorList);
                marketList_global = vendorList;
                marketsRecycleViewAdapter.setMarketList(vendorList);
                chainAdapter.setChainList(chainLists);
                findViewById(R.id.no_markets).setVisibility(View.GONE);
                if (markets.size() == 0) {
                    findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null list shows the no-markets view but leaves isLast false, so a later scroll to
            // the bottom still requests the next page number.
            findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
            mIsLoading = false;
        }
        swipeLayout.setRefreshing(false);
    }

    /**
     * Shows the no-vendors view and stops the refresh spinner; the lists and page counter are left
     * as they were.
     */
    @Override
    public void failedToGetMarkets() {
        findViewById(R.id.no_vendors).setVisibility(View.VISIBLE);
        swipeLayout.setRefreshing(false);
    }

    /**
     * List that the search box filters and the close button restores. After a page arrives it
     * refers to the same object as vendorList; ListenerToSlider replaces it with a new empty list.
     */
    List<SuperMarket> marketList_global;
    /**
     * Points at the branch list inside the most recent dialog opened by setDialogToShow.
     */
    RecyclerView marketList;
    private MarketsRecycleViewAdapter marketsRecycleViewAdapter;
    List<SuperMarket> chainStores;

    @Override
    public void onGetMarketById(SuperMarket market) {
    }

    /**
     * Opens the market returned for a carousel or deep-link id. The argument's id goes in the
     * intent, while App.SelectedSuperMarket is looked up in the model by that id after
     * startActivity. Detaching afterwards means later single-market replies no longer reach this
     * activity until it attaches again.
     */
    @Override
    public void onGetSingleMarketById(SuperMarket market) {
        ModelController mainModel = ModelController.getInstance();
        Intent intent = new Intent(getApplicationContext(), MarketDataActivity.class);
        FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("Market_Name", market.getMarketName());
        mfirebaseAnalytics.logEvent("Store_opened", bundle);
        Log.e("testtest1", String.valueOf(market.getId()));
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperMarket m = new SuperMarket();
        m = ModelController.getInstance().getModel().getSingleDynamicMarket(market.getId());
        startActivity(intent);
        App.SelectedSuperMarket = m;
        mainModel.detachFromSingleMarketObservers(this);
    }

    /**
     * Adapters exist by now because onCreate creates them before the window is attached; both
     * market and chain taps come back to onItemClick.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener casts always succeed because this class implements IMarketListListener.
        try {
            marketsRecycleViewAdapter.setOnItemClickListener((IMarketListListener) MainActivity.this);
            chainAdapter.setOnItemClickListener((IMarketListListener) MainActivity.this);
        } catch (ClassCastException exception) {
            throw new ClassCastException(" must implement IMarketListListener");
        }
    }

    /**
     * Removes the market-list, filter-vendor and single-market registrations made in onCreate and
     * in the carousel and deep-link paths.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ModelController.getInstance().detachFromMarketListObservers(this);
        ModelController.getInstance().detachFromSingleMarketObservers(this);
        ModelController.getInstance().detachFromFilterVendorsObservers(this);
    }

    /**
     * Pull-to-refresh restarts from page 1 with new empty lists. The adapters keep showing the old
     * markets until the first reply arrives, because only the ready callbacks push lists into
     * them.
     */
    @Override
    public void onRefresh() {
        vendorList = new ArrayList<>();
        chainLists = new ArrayList<>();
        vendorChainList = new ArrayList<>();
        page = 1;
        isLast = false;
        // Both branches ask for page 1: the unfiltered call passes the literal 1, and the filtered
        // call passes page, which was just reset.
        if (!isFilter) {
            controller.requestVendorList(areaCode, cityCode, catCode, 1, destination);
        } else {
            ModelController.getInstance().requestFilterVendors(filterString, page, lat, _long);
        }
    }

    RecyclerView categories;
    List<display_value_item> categoreis_data;
    private String chainName;
    RecyclerView chainList;
    RecyclerView chainListClosed;
    RecyclerView chain_recycler;
    List<SuperMarketsResponseMain2> chainLists;
    ImageCarousel carousel;
    List<CarouselItem> carouselItems;

    /**
     * Runs on first display and on every return to this screen: requests vendors, updates the
     * wallet entry, recounts the cart and refreshes the drawer header for the current user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so a return to this screen can page again even if an earlier page came back
        // empty.
        isLast = false;
        // Requests the current value of page. On first resume that is 1; after pages have loaded
        // it is the next unloaded page, and the result is appended to vendorList by
        // onMarketListReady, or by onFilterVendorsReady while a filter is active.
        if (isFilter) {
            ModelController.getInstance().requestFilterVendors(filterString, page, lat, _long);
        } else {
            ModelController.getInstance().requestVendorList(areaCode, cityCode, catCode, page, destination);
        }
        // Installs the wallet action view on each resume; getUserWallet later finds its text and
        // loading views inside it, so the drawer's wallet refresh depends on this having run.
        navigationView.getMenu()
                .findItem(R.id.nav_wallet)
                .setActionView(R.layout.action_view);
        // Shows the cached wallet value with two decimals and English digits followed by the
        // currency string. Example: a stored wallet of 3.14159 shows "3.14" and the egp text.
        // Without a user the wallet entry is hidden.
        UserData userData = ModelController.getInstance().getModel().getUser();
        if (userData != null) {
            Log.e("check_wallet", String.valueOf(userData.getWallet()));
            ((TextView) navigationView.getMenu()
                    .findItem(R.id.nav_wallet)
                    .getActionView()
                    .findViewById(R.id.text))
                    .setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(String.valueOf(userData.getWallet()))) + " " + getString(R.string.egp));
            navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(false);
        }
        // Opens the cart database on the main thread just to count rows, then closes it. With
        // fallbackToDestructiveMigration, a schema version Room cannot migrate makes it recreate
        // the tables, losing stored cart rows.
        AppDatabase cartDb = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration()
                .build();
        badgeCount = cartDb.TransactionsDao().getAll().size();
        cartDb.close();
        // Example: three cart rows show "3" on the cart badge; zero rows hide the badge.
        if (badgeCount > 0) {
            ((TextView) findViewById(R.id.count_cart)).setText("" + badgeCount);
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.count_cart).setVisibility(View.GONE);
        }
        // This local variable shadows the field but refers to the same nav_view.
        NavigationView navigationView = findViewById(R.id.nav_view);
        UserData user = ModelController.getInstance().getModel().getUser();
        View header = navigationView.getHeaderView(0);
        MenuItem loginOrLogout = navigationView.getMenu().findItem(R.id.nav_logout);
        ImageView img_profile = header.findViewById(R.id.imageView);
        TextView username = header.findViewById(R.id.username);
        // For a signed-in user the header shows the profile picture, or the avatar drawable when
        // the picture is null, empty or the text "null", and the full name, replaced by a
        // placeholder when the first name is empty; the logout entry's title reflects the sign-in
        // state.
        if (user != null) {
            if (user.getProfilePicture() != null) {
                Glide.with(this).load(user.getProfilePicture()).into(img_profile);
                img_profile.setVisibility(View.VISIBLE);
                if (user.getProfilePicture().equals("") || user.getProfilePicture().equals("null")) {
                    img_profile.setImageResource(R.drawable.avatar);
                }
            } else {
                img_profile.setImageResource(R.drawable.avatar);
                img_profile.setVisibility(View.VISIBLE);
            }
            loginOrLogout.setTitle(getString(R.string.logout));
            username.setText(user.getFirstName() + " " + user.getLastName());
            if (user.getFirstName().equals("")) {
                username.setText("user name");
            }
        } else {
            loginOrLogout.setTitle(getString(R.string.login_is));
        }
    }

    /**
     * Disposes before super so no wallet callback runs against views being torn down.
     */
    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Offers Google, Facebook and phone sign-in with Smart Lock turned off; the result returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void openAuthenticationDialog() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.drawable.ic_super_be)
                        .setIsSmartLockEnabled(false)
                        .setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }

    /**
     * Returns silently when offline. If the model already has a user it opens the profile screen
     * instead; otherwise it asks Firebase for a freshly refreshed ID token and hands it to
     * ModelController.requestUserData, whose reply reaches onUserDataReady through the observer
     * attached in the drawer's sign-in entry.
     */
    private void getTokenAndAuthenticate() {

        if (!Network.isConnected(this))
            return;

        if (ModelController.getInstance().getModel().getUser() != null) {
            Intent t = new Intent(MainActivity.this, ProfileFragment.class);
            startActivity(t);
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Log.e("UserIDD", user.getUid());
        if (user == null)
            return;
        // Passing true forces Firebase to refresh the token instead of returning a cached one; a
        // failed refresh is only logged.
        user.getIdToken(true).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                String idToken = task1.getResult().getToken();
                authenticateUser(idToken);
            } else {
                Log.e("testLogin", String.valueOf(task1.getException()));
            }
        });
    }

    private void authenticateUser(String idToken) {
        ModelController.getInstance().requestUserData(idToken);
    }

    /**
     * Detaches first so a later user-data reply does not repeat this toast, then updates the
     * drawer header from the model user. The success toast appears even when the model user is
     * null.
     */
    @Override
    public void onUserDataReady() {
        ModelController.getInstance().detachFromUserDataObservers(this);
        NavigationView navigationView = findViewById(R.id.nav_view);

        UserData user = ModelController.getInstance().getModel().getUser();
        View header = navigationView.getHeaderView(0);
        MenuItem loginOrLogout = navigationView.getMenu().findItem(R.id.nav_logout);
        ImageView img_profile = header.findViewById(R.id.imageView);
        TextView username = header.findViewById(R.id.username);

        if (user != null) {
            if (user.getProfilePicture() != null) {
                Glide.with(getApplicationContext())
                        .load(user.getProfilePicture())
                        .into(img_profile);
                img_profile.setVisibility(View.VISIBLE);
                if (user.getProfilePicture().equals("")) {
                    img_profile.setImageResource(R.drawable.avatar);
                }
            } else {
                img_profile.setImageResource(R.drawable.avatar);
                img_profile.setVisibility(View.VISIBLE);
            }
            loginOrLogout.setTitle(getString(R.string.logout));
            username.setText(user.getFirstName() + " " + user.getLastName());
            if (user.getFirstName().equals("")) {
                username.setText("user name");
            }
        }
        Toast.makeText(this, "تم تسجيل الدخول بنجاح", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the sign-in request code is handled. RESULT_OK continues with the token exchange; a
     * cancelled or failed sign-in, where the parsed response may be null, is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(intent);
            Log.e("DATATA", "ERRROR" + response);
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                getTokenAndAuthenticate();
            } else {
                Log.e("DATATA", "ERRROR" + response);
            }
        }
    }

    /**
     * Loads the carousel slides for the location chosen in onCreate, so it must run after
     * cityCode, areaCode, destination and country are set. Failures and incomplete bodies are only
     * logged and leave the carousel container's visibility unchanged.
     */
    public void GetTitleData() {
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        Intent i = getIntent();
        storeServices.getSlideData(cityCode, areaCode, destination, country).enqueue(new Callback<SliderImageModelResponse>() {
            @Override
            public void onResponse(Call<SliderImageModelResponse> call, Response<SliderImageModelResponse> response) {
                // The carousel is filled only when the body and both nested data levels are
                // present. Otherwise the response is logged and ignored.
                if (response.body() != null && response.body().getData() != null && response.body().getData().getData() != null) {
                    // list_images is replaced while carouselItems is appended to; with one call
                    // per activity the two stay aligned index by index, which the click listener
                    // relies on.
                    list_images = response.body().getData().getData();
                    for (int i = 0; i < list_images.size(); i++) {
                        String url = list_images.get(i).getImageUrl();
                        carouselItems.add(
                                new CarouselItem(
                                        url
                                )
                        );
                    }
                    carousel.addData(carouselItems);
                    findViewById(R.id.container_image).setVisibility(View.VISIBLE);
                } else {
                    Log.e("ModelController", "Slider data missing: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SliderImageModelResponse> call, Throwable t) {
                // Log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Builds a long dynamic link whose query carries the current user's id, then asks Firebase to
     * shorten it and shares the short link through the chooser. Callers check for a signed-in user
     * first; failure and cancellation are only logged and nothing is shared.
     */
    void GenerateLink() {
        UserData user2 = ModelController.getInstance().getModel().getUser();
        Uri link = FirebaseDynamicLinks.getInstance()
                .createDynamicLink().setLink(Uri.parse("https://links.example/?user_id=" + user2.getId()))
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(" com.example.android.userapp")
                                .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios")
                        .setAppStoreId("APP_STORE_ID")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Shop")
                        .setDescription("احصل على خصم 20 جنيه على اول طلب من التطبيق")
                        .build())
                .buildDynamicLink()
                .getUri();
        Log.e("DATATA", "GG" + link);
        // The completion listener is bound to this activity, so it is removed when the activity
        // stops and the share sheet is not started afterwards.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(link)
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Log.e("DATATARR", "GGt" + shortLink);
                            Intent mFace = new Intent(Intent.ACTION_SEND);
                            mFace.setType("text/plain");
                            mFace.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            startActivity(Intent.createChooser(mFace, "Share PromoCode!"));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("DATATARR", "GGt" + e.toString());
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.e("DATATARR", "GGthhh");

            }
        });
    }

    /**
     * Ten digits plus twenty-six lowercase letters, the 36 characters getRandomString draws from.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Each character is drawn uniformly with SecureRandom from the 36 allowed characters. A length
     * of 12 gives 36^12 (about 4.7e18) possible strings.
     */
    private static String getRandomString(int sizeOfRandomString) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Creates a one-use coupon and assigns it to the signed-in user in two chained calls: the
     * coupon is posted first, and only after a successful reply is its code sent as a plain-text
     * body for that user. Once the second call gets any response, user_id is saved under
     * free_coupon and the code under promocode_free in the meltedor preferences.
     */
    void setPromocode_to_user(String user_id) {
        StoreAPIInterface masterStoreServices2 = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        RequestCreateCoupon requst = new RequestCreateCoupon();
        // Produces codes such as "20off_k3x9q7wm2b4ad".
        requst.setCode("20off_" + getRandomString(12));
        // Amount 20 as a fixed_cart discount, usable once, with sale items not excluded and
        // individual_use set.
        requst.setAmount("20");
        requst.setUsage_limit(1);
        requst.setDiscount_type("fixed_cart");
        requst.setExclude_sale_items(false);
        requst.setIndividual_use(true);
        masterStoreServices2.CreateNewCoupon(requst).enqueue(new Callback<RequestCreateCoupon>() {
            @Override
            public void onResponse(Call<RequestCreateCoupon> call, Response<RequestCreateCoupon> response) {
                // An unsuccessful coupon creation stops here, so no code is assigned or stored.
                if (!response.isSuccessful()) return;
                RequestBody rb = RequestBody.create(MediaType.parse("text/plain"), requst.getCode());
                UserData user = ModelController.getInstance().getModel().getUser();
                storeServices.SetPromoCodeToUser("" + user.getId(), rb).enqueue(new Callback<UserData>() {
                    @Override
                    public void onResponse(Call<UserData> call, Response<UserData> response) {
                        getSharedPreferences("meltedor", MODE_PRIVATE)
                                .edit()
                                .putString("free_coupon", user_id)
                                .apply();
                        getSharedPreferences("meltedor", MODE_PRIVATE)
                                .edit()
                                .putString("promocode_free", requst.getCode())
                                .apply();
                    }

                    @Override
                    public void onFailure(Call<UserData> call, Throwable t) {
                        // Log error here since request failed
                        Log.e("ModelController", "Failed to get super Markets Data", t);
                    }
                });

            }

            @Override
            public void onFailure(Call<RequestCreateCoupon> call, Throwable t) {
                // Log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Promo dialog: the button text is always set, while the description and its leading icon
     * replace the layout defaults only when desc is non-empty. Both the close view and the button
     * just dismiss it.
     */
    private void setDialog(String desc, int iconImage, String btnText, String link) {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promocode);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_text)).setText(btnText);
        if (!desc.equals("")) {
            ((TextView) dialog.findViewById(R.id.text)).setText(desc);
            ((TextView) dialog.findViewById(R.id.text)).setCompoundDrawablesRelativeWithIntrinsicBounds(iconImage, 0, 0, 0);
        }
        dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wlp);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Called by the category bar. Offline, it shows the retry banner and changes nothing; tapping
     * the already selected category is ignored. Otherwise it clears the lists and adapters, shows
     * the animation and spinner, and requests page 1 of the new category.
     */
    @Override
    public void change_category(int position) {
        boolean isNotConnected = !isNetworkAvailable(this);
        if (isNotConnected) {
            View contianer_no_connection = findViewById(R.id.no_connection);
            contianer_no_connection.setVisibility(View.VISIBLE);
            findViewById(R.id.retry).setOnClickListener(v -> {
                contianer_no_connection.setVisibility(View.GONE);
                recreate();
            });
        } else {
            if (App.selected_cat != position) {
                // New lists replace the old ones instead of clearing them, so anything else still
                // holding the old lists keeps its contents.
                vendorList = new CopyOnWriteArrayList<>();
                chainLists = new CopyOnWriteArrayList<>();
                // The observer is removed while state is reset and attached again after the new
                // request is sent.
                ModelController.getInstance().detachFromMarketListObservers(this);
                isLast = false;
                findViewById(R.id.lottie).setVisibility(View.VISIBLE);
                ((LottieAnimationView) findViewById(R.id.lottie)).playAnimation();
                marketsRecycleViewAdapter.setMarketList(new ArrayList<>());
                chainAdapter.setChainList(new ArrayList<>());
                chainAdapter.setChainName("");
                swipeLayout.setRefreshing(true);
                // position indexes the supported-areas data, the same list passed to the category
                // adapter, and its value becomes the new catCode.
                catCode = ModelController.getInstance().getSupportedAreas().getData().get(position).getValue();
                App.selected_cat = position;
                adapter_categories = new AllCategoriesAdapter(this, categoreis_data, position, this);
                categories.scrollToPosition(position);
                page = 1;
                Log.e("checkCats", areaCode + " " + cityCode + " " + catCode + " " + page);
                controller.requestVendorList(areaCode, cityCode, catCode, page, destination);
                ModelController.getInstance().attachToMarketListObservers(this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            }
        }
    }

    LIstenerToSlider listenner;

    /**
     * Looks for the supported area whose value equals catCode and reloads page 1 for the first
     * match, selecting and scrolling to it; with no match nothing changes. Example: a slide
     * category value found at index 3 sets App.selected_cat to 3 and requests page 1 of that
     * category.
     */
    @Override
    public void ListenerToSlider(String catCode) {
        for (int i = 0; i < ModelController.getInstance().getSupportedAreas().getData().size(); i++) {
            if (ModelController.getInstance().getSupportedAreas().getData().get(i).getValue().equals(catCode)) {
                marketList_global = new ArrayList<>();
                marketsRecycleViewAdapter.setMarketList(marketList_global);
                swipeLayout.setRefreshing(true);
                categories.scrollToPosition(i);
                App.selected_cat = i;
                this.catCode = catCode;
                adapter_categories = new AllCategoriesAdapter(this, categoreis_data, i, this);
                categories.scrollToPosition(i);
                vendorList = new ArrayList<>();
                chainLists = new ArrayList<>();
                chainAdapter.setChainList(chainLists);
                page = 1;
                controller.requestVendorList(areaCode, cityCode, this.catCode, 1, destination);
                break;
            }
        }

    }

    /**
     * Returns a new horizontal manager on each call, since a layout manager can be attached to
     * only one RecyclerView.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * Fetches the product whose id is the slide's action, with the status argument "publish", and
     * opens its details with the product and its store id. A missing body is logged and nothing
     * opens; a non-numeric action throws before any request is made.
     */
    public void GotoProduct(int position) {
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        storeServices.getProduct(Integer.parseInt(list_images.get(position).getAction()), "publish").enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                if (response.body() == null) {
                    Log.e("ModelController", "Product response empty: " + response.code());
                    return;
                }
                Intent i = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                i.putExtra(DataExchangeParam.ARG_PRODUCT, response.body());
                i.putExtra(DataExchangeParam.ARG_MARKET_ID, response.body().getStore().getId());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                // Log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Fetches the on-sale products of the store named by the slide's action and opens the product
     * list with them as the data extra; title_is carries a string resource id, not text. A missing
     * body is logged and nothing opens.
     */
    public void GotoSuperMarketOffers(int position) {
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        storeServices.getShopOffers(true, list_images.get(position).getAction(), "publish").enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (response.body() == null) {
                    Log.e("ModelController", "Offers response empty: " + response.code());
                    return;
                }
                Log.e("VALUEIS", response.body().size() + ":SIZE");
                Intent i = new Intent(getApplicationContext(), ProductsViewAll.class);
                i.putExtra("title_is", R.string.popular_products);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) response.body());
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // Log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Loads a market by id and opens it, recording it in App.CLICKED_SHOP_ID and
     * App.SelectedSuperMarket and logging a Store_opened event.
     */
    public void GotoSuperMarketByDynamic(int id) {
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        storeServices.getSuperMarketByID("" + id).enqueue(new Callback<SuperMarketsResponseSingle>() {
            @Override
            public void onResponse(Call<SuperMarketsResponseSingle> call, Response<SuperMarketsResponseSingle> response) {
                Intent intent = new Intent(getApplicationContext(), MarketDataActivity.class);
                Log.e("testtest1", String.valueOf(response.body().getData().getId()));
                intent.putExtra(DataExchangeParam.ARG_MARKET_ID, response.body().getData().getId());
                App.CLICKED_SHOP_ID = response.body().getData().getId();
                App.SelectedSuperMarket = response.body().getData();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("Market_name", App.SelectedSuperMarket.getMarketName());
                mfirebaseAnalytics.logEvent("Store_opened", bundle);
                getApplicationContext().startActivity(intent);
            }

            @Override
            public void onFailure(Call<SuperMarketsResponseSingle> call, Throwable t) {
                // Log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Reads a pending dynamic link from the launch intent and, if it has one, requests the market
     * named by its market_id query value; the reply opens it through onGetSingleMarketById. A
     * missing or non-numeric market_id throws NumberFormatException.
     */
    private void getDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                    }

                    // Opens the market referenced by the deep link
                    if (deepLink != null) {
                        int parameter = Integer.parseInt(deepLink.getQueryParameter("market_id"));
                        SuperMarket m = new SuperMarket();
                        m.setID(parameter);
                        ModelController controller = ModelController.getInstance();
                        controller.getSuperMarketByID(parameter);
                        controller.attachToSingleMarketObservers(this);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e("onFail", String.valueOf(e));
                });
    }

    /**
     * Returns true on Android 10 and later only when the active network has a cellular, Wi-Fi or
     * Ethernet transport, and on older versions when the active network reports itself connected.
     * It says whether a network is attached, not whether the internet is reachable; a null context
     * or missing service gives false.
     */
    public boolean isNetworkAvailable(Context c) {
        if (c == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {

                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }

            } else {
                // connectivity manager  getActiveNetworkInfo was deprecated in Android 29 API
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        // connected to the internet
                        if (activeNetwork.isConnected()) {
                            Log.i("update_statut", "Network is available : true");
                            return true;
                        }
                    }

                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }

            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }

    /**
     * Reads the six stored location values, defaulting each to an empty string when absent.
     */
    private void getSharedLocation() {
        cityAr = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("cityAr", "");
        cityEn = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("cityEn", "");
        distAr = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("distAr", "");
        distEn = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("distEn", "");
        lat = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("latitude", "");
        _long = getSharedPreferences("UserLocation", MODE_PRIVATE).getString("longitude", "");
    }

    /**
     * Requires a signed-in user, since it reads the user id without a check; callers test for one
     * first. It shows the loading image in the wallet entry, fetches the balance on an I/O thread
     * and handles the reply on the main thread.
     */
    public void getUserWallet() {
        Log.e("checkDrawer", "opened");
        ImageView loading_wallet = navigationView.getMenu()
                .findItem(R.id.nav_wallet)
                .getActionView()
                .findViewById(R.id.general_loading);
        Glide.with(this).asGif().load(R.drawable.waiting).into(loading_wallet);
        loading_wallet.setVisibility(View.VISIBLE);
        Observable<WalletResponse> singeResponseObservable = ServiceGenerator.newService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/")
                .GetWalletValue(ModelController.getInstance().getModel().getUser().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        CompositeDisposable disposable = compositeDisposable;
        disposable.add(singeResponseObservable.subscribe(response -> {
            ((TextView) navigationView.getMenu()
                    .findItem(R.id.nav_wallet)
                    .getActionView()
                    .findViewById(R.id.text))
                    .setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(response.getData().getWallet_points())) + " " + getString(R.string.egp));
            // The balance string is rounded to two decimals through formatting and parsed back
            // before being stored on the user. Example: "3.14159" is shown as "3.14" and stored as
            // 3.14. Errors only hide the loading image.
            if (ModelController.getInstance().getModel().getUser() != null)
                ModelController.getInstance().getModel().getUser().setWallet(Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(response.getData().getWallet_points()))));
            navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(true);
            loading_wallet.setVisibility(View.GONE);
        }, throwable -> {
            Log.e("checkDrawer", "wallet request failed", throwable);
            loading_wallet.setVisibility(View.GONE);
        }));
    }

    /**
     * Fetches filter parameters for the device language and, when the status is "1", fills the
     * category bar with them, replacing its layout manager; any other status or a failure leaves
     * the bar as it was.
     */
    public void requestFilterParams(String language) {
        StoreAPIInterface storeServices = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        storeServices.getFilterParams(language).enqueue(new Callback<FilterParamData>() {
            @Override
            public void onResponse(Call<FilterParamData> call, Response<FilterParamData> response) {
                if (response.body() != null && response.body().getStatus().equals("1")) {
                    Log.e("checkFilterLength", response.body().getData().size() + " ss");
                    general_loading.setVisibility(View.GONE);
                    filterParamsAdapter = new FilterParamsAdapter(response.body().getData(), MainActivity.this, MainActivity.this);
                    filterParamData = response.body().getData();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    categories.setLayoutManager(linearLayoutManager);
                    categories.setAdapter(filterParamsAdapter);
                }
            }

            @Override
            public void onFailure(Call<FilterParamData> call, Throwable t) {
                Log.e("filterParamsError", t + "");
            }
        });
    }

    /**
     * Called with the chosen filters. Example: ["a", "b"] becomes "a, b", and an empty list
     * becomes an empty string. It clears the shown markets and chains, switches to filter mode and
     * requests page 1 with the saved coordinates.
     */
    @Override
    public void getSelectedFilters(List<String> selectedFilters) {
        this.selectedFilters = selectedFilters;
        Log.e("checkFilters", selectedFilters.size() + "");
        String filterParams;
        StringJoiner sj = new StringJoiner(", ");
        for (int i = 0; i < selectedFilters.size(); i++) {
            sj.add(selectedFilters.get(i));
        }
        filterString = sj.toString();
        filterParams = filterString;
        vendorList = new ArrayList<>();
        marketsRecycleViewAdapter.setMarketList(new ArrayList<>());
        marketsRecycleViewAdapter.notifyDataSetChanged();
        chainAdapter.setChainList(new ArrayList<>());
        page = 1;
        isFilter = true;
        ModelController.getInstance().requestFilterVendors(filterParams,page,lat,_long);
        general_loading.setVisibility(View.VISIBLE);
        findViewById(R.id.lottie).setVisibility(View.VISIBLE);
        ((LottieAnimationView) findViewById(R.id.lottie)).playAnimation();
    }

    /**
     * Filter counterpart of onMarketListReady with the same page, isLast and empty-page rules; it
     * does not touch the chain adapter and calls notifyDataSetChanged after replacing the list.
     */
    @Override
    public void onFilterVendorsReady(List<SuperMarket> superMarkets) {
        mIsLoading = false;
        findViewById(R.id.no_vendors).setVisibility(View.GONE);
        general_loading.setVisibility(View.GONE);
        // Example: page 1 returning four markets makes page 2 with four loaded; since fewer than
        // nine are loaded, scrolling will not request page 2.
        page++;
        if (superMarkets != null) {
            findViewById(R.id.lottie).setVisibility(View.GONE);
            if (superMarkets.size() == 0) {
                isLast = true;
                if (vendorList.isEmpty()) {
                    marketsRecycleViewAdapter.setMarketList(vendorList);
                    findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
                }
                swipeLayout.setRefreshing(false);
                return;
            } else {
                vendorList.addAll(superMarkets);
                Log.e("vendorListSize", String.valueOf(vendorList.size()));
                ModelController.getInstance().getModel().setMarketList(vendorList);
                marketList_global = vendorList;
                marketsRecycleViewAdapter.setMarketList(vendorList);
                marketsRecycleViewAdapter.notifyDataSetChanged();
                findViewById(R.id.no_markets).setVisibility(View.GONE);
                if (superMarkets.size() == 0) {
                    findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
                }
            }
        } else {
            findViewById(R.id.no_markets).setVisibility(View.VISIBLE);
            mIsLoading = false;
        }
        swipeLayout.setRefreshing(false);
    }

}
