package com.meltedor.android.userapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.room.Room;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.firebase.messaging.FirebaseMessaging;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.model.data.AreaResponse;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponse;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseSingle;
import com.meltedor.android.userapp.model.data.display_value_item;
import com.meltedor.android.userapp.model.listener.FilterVendorsListener;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.model.listener.IMarketCategoriesObserver;
import com.meltedor.android.userapp.model.listener.IMarketDataObserver;
import com.meltedor.android.userapp.model.listener.IMarketsListObserver;
import com.meltedor.android.userapp.model.listener.IOrderListObserver;
import com.meltedor.android.userapp.model.listener.IOrderSubmitObserver;
import com.meltedor.android.userapp.model.listener.IProductListObserver;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.listener.MyFirebaseMessagingService;
import com.meltedor.android.userapp.ui.listener.SearchVendorListener;
import com.meltedor.android.userapp.ui.listener.onGetAreasReady;
import com.meltedor.android.userapp.webservice.Constant;
import com.meltedor.android.userapp.webservice.LocalCredentialStore;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.dataGrabber.OffersGrabber;
import com.meltedor.android.userapp.webservice.dataGrabber.OrderSubmitter;
import com.meltedor.android.userapp.webservice.dataGrabber.OrdersGrabber;
import com.meltedor.android.userapp.webservice.dataGrabber.UserDataGrabber;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single shared instance reached only through getInstance, so every screen attaches to the same
 * observer lists and reads the same Model.
 */
public class ModelController {

    /**
     * Created lazily on the first getInstance call and never cleared afterwards.
     */
    private static ModelController modelController = null;
    /**
     * Taken once at construction and returned by getModel, so this class and its callers write to
     * and read from the same Model object.
     */
    private Model model = Model.getInstance();
    /**
     * Every observer list is a CopyOnWriteArrayList, so each notify loop walks a snapshot. An
     * observer that detaches itself inside its callback does not throw
     * ConcurrentModificationException, and it still gets the rest of that round.
     */
    private List<SearchVendorListener> searchVendorsObservers = new CopyOnWriteArrayList<>();
    private List<FilterVendorsListener> filterVendorsObservers = new CopyOnWriteArrayList<>();
    private List<IMarketsListObserver> marketListObservers = new CopyOnWriteArrayList<>();
    private List<IMarketDataObserver> marketDataObservers = new CopyOnWriteArrayList<>();
    private List<IMarketCategoriesObserver> marketCategoriesObservers = new CopyOnWriteArrayList<>();
    private List<IAreaListObserver> areaListObservers = new CopyOnWriteArrayList<>();
    private List<IProductListObserver> productListObservers = new CopyOnWriteArrayList<>();
    private List<IUserDataObserver> userDataObservers = new CopyOnWriteArrayList<>();
    private List<IOrderSubmitObserver> orderSubmitObservers = new CopyOnWriteArrayList<>();
    private List<IOrderListObserver> orderListObservers = new CopyOnWriteArrayList<>();
    private List<IUserDataUpdateObserver> userDataUpdateObservers = new CopyOnWriteArrayList<>();
    private List<onGetAreasReady> areasModelsObservers = new CopyOnWriteArrayList<>();
    /**
     * Open flag of the last chain seen in a vendor response. It is not reset per response, so a
     * response with no chains reports the value left by an earlier one.
     */
    private Boolean isOpen = true;
    /**
     * Name of the last chain in the latest vendor response. Reset to "" at the start of each one.
     */
    private String chainName;
    private LocalCredentialStore store;
    /**
     * Rebuilt on every vendor, filter and search response. The filter and search paths leave the
     * new objects empty.
     */
    private SuperMarketsResponseMain responseMain;
    private SuperMarketsResponseMain2 responseMain2;
    /**
     * Observers notified by notifyGetMarketByIdObservers with the result of getSuperMarketByID.
     */
    private List<ISingleMarketObserver> getMarketById = new CopyOnWriteArrayList<>();
    /**
     * Last market returned by getSuperMarketByID. It is also stored in Model, so the market
     * lookups can find it through getSingleDynamicMarket.
     */
    private SuperMarket singleMarket = new SuperMarket();
    private MyFirebaseMessagingService myFirebaseMessagingService;
    private List<IMarketsListObserver> chainListObservers;
    /**
     * Holds the requestVendorList subscription. detachFromMarketListObservers clears it, which
     * disposes pending requests so their lambdas never run.
     */
    private CompositeDisposable vendorsDisposable = new CompositeDisposable();
    /**
     * Holds the requestFilterVendors subscription. detachFromFilterVendorsObservers clears it.
     */
    private CompositeDisposable filterVendorsDisposable = new CompositeDisposable();
    private ModelController() { }

    /**
     * Synchronized so two threads making the first call at once cannot build two instances with
     * separate observer lists.
     */
    public static synchronized ModelController getInstance() {
        if (modelController == null) {
            modelController = new ModelController();
        }
        return modelController;
    }
    /**
     * The topic name is passed to Firebase Messaging unchanged. The call returns before the
     * subscription completes, and its result is not checked.
     */
    public void SubscribeToIt(String firebaseMessageName){
        FirebaseMessaging.getInstance().subscribeToTopic(firebaseMessageName);
    }
    public void unSubscribeFromIt(String firebaseMessageName) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseMessageName);

    }
    public Model getModel() {
        return model;
    }

    /**
     * Loads the areas of a city into Model, then calls notifyAreaListObservers. Arguments reach
     * getAreas in its own order, with cityWild placed before per_page and page_number.
     */
    public void requestSupportedAreas(String country, String city, String genericUrl, String per_page, String page_number, String cityWild) {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");

        Call<AreaResponse> call = sapii.getAreas(
                country,
                city,
                genericUrl,
                cityWild,
                per_page,
                page_number
        );

        // On an HTTP error response body() is null, so the else branch below also runs for server
        // errors: it stores null areas and still notifies observers.
        call.enqueue(new Callback <>() {
            @Override
            public void onResponse(Call<AreaResponse> call, Response <AreaResponse> response) {
                AreaResponse areaResponse = response.body();
                // Status 1 is success. Any other status (no area at that point) clears the stored
                // areas before notifying, so observers do not read those of an earlier request.
                if (areaResponse != null && areaResponse.getStatus() == 1) {
                    if (areaResponse != null) {
                        // Placeholder entry shown first in the area list
                        display_value_item x = new display_value_item();
                        x.setDisplay(App.string_of_category);
                        x.setValue("");
                        // Inserted at index 0 so the placeholder comes before every fetched area.
                        // For example, 5 fetched areas become a list of 6 and the log shows 6.
                        // getData() must return a list that can be modified.
                        areaResponse.getData().add(0, x);
                        Log.e("areasStatus", areaResponse.getData().size() + "");

                    }
                    // Stored before notifying, because onAreaListReady passes no data and
                    // observers read the areas back through getSupportedAreas.
                    model.setAreas(areaResponse);
                    notifyAreaListObservers();
                } else {
                    Log.e("areasStatus", "faaaailed");
                    model.setAreas(null);
                    notifyAreaListObservers();
                }

            }

            @Override
            public void onFailure(Call<AreaResponse> call,Throwable t) {
                Log.e("DataIs","Failed to get Areas",t);
            }
        });
    }
    /**
     * Callback version of the vendor request. Area and city are passed to getSuperMarkets in that
     * order, followed by the type, the page and the wildcard.
     */
    public void requestMarketList(String city, String area, String param,int page,String wildcard) {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");
        String typeParam = param;
        if (param != null) {
            if (param.isEmpty()) {
            }
        }
        if (typeParam.isEmpty()) typeParam = "";
        sapii.getSuperMarkets(area, city, typeParam,page,wildcard).enqueue(new Callback <>() {
            @Override
            public void onResponse(Call<SuperMarketsResponse> call,Response<SuperMarketsResponse> response) {
                // A missing body or data returns without notifying, so observers hear nothing
                // here. Only onFailure reports the failure through notifyMarketListFailed.
                if (response.body() == null || response.body().getData() == null)  {
                    Log.e("bodyIsNull", "bodyIsNull");
                    return;
                }
                // Reset so a response without chains does not reuse the previous chain name.
                chainName = "";
                // Starts as an empty list, so the size check below sees zero when the response has
                // no chains.
                List <SuperMarket> chain2 = new ArrayList <>();
                List <SuperMarket> vendorStores = response.body().getData().getAllstores();
                List <SuperMarketsResponseMain2> chain = response.body().getData().getChain();
                Log.e("chainCheck", chain.size() + "ss ");
                if (chain.size() >0) {

                    // The last chain in the response is the one kept
                    for (int i = 0; i < chain.size(); i++) {
                        // Each pass overwrites the three values. With chains A (3 stores) and B (2
                        // stores), chainName ends as B's name and chain2 holds B's 2 stores.
                        chainName = response.body().getData().getChain().get(i).getChainName();
                        chain2 = response.body().getData().getChain().get(i).getData();
                        isOpen = response.body().getData().getChain().get(i).getOpen();

                    }
                }
                Log.e("vendors", "" + vendorStores.size());
                responseMain = new SuperMarketsResponseMain();
                responseMain2 = new SuperMarketsResponseMain2();
                responseMain.setChain(chain);
                responseMain2.setChainName(chainName);
                responseMain2.setOpen(isOpen);
                responseMain2.setData(chain2);
                // The whole data object is published through the static App.mainData, replacing
                // whatever the previous vendor, filter or search response left there.
                App.mainData = response.body().getData();

                // Empty lists are not written to Model, so Model keeps the previous lists.
                // Observers still receive the empty lists through the notify calls below.
                if (vendorStores.size() != 0) {
                    model.setMarketList(vendorStores);
                }
                if (chain.size() != 0) {
                    model.setChainList(chain);
                }
                if (chain2.size() != 0) {
                    model.setChainStores(chain2);
                    model.setChainName(chainName);
                    model.setChainOpen(isOpen);
                }

                // All three notifications go to marketListObservers, through three different
                // callbacks. Vendors come first, then chains, then the stores of the chain that
                // was kept.
                notifyMarketListObservers(vendorStores);
                notifyChainListObservers(chain, chainName, isOpen);
                notifyChainStoresObservers(chain2);
            }
            @Override
            public void onFailure(Call<SuperMarketsResponse> call,Throwable t) {
                Log.e("failedGettingMarkets","Failed to get super Markets Data",t);
                notifyMarketListFailed();
            }
        });

    }

    /**
     * Rx variant of requestMarketList. The subscription is added to vendorsDisposable so
     * detachFromMarketListObservers can cancel it. A failed request is logged and reported
     * through notifyMarketListFailed().
     */
    public void requestVendorList(String city, String area, String param,int page,String wildcard) {
        StoreAPIInterface sapii = ServiceGenerator.newService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");
        String typeParam = param;
        if (param != null) {
            if (param.isEmpty()) {
            }
        }
        if (typeParam.isEmpty()) typeParam = "";
        // observeOn(mainThread) makes the lambda and every notify call in it run on the Android
        // main thread. The request itself runs on the io scheduler.
        Observable<SuperMarketsResponse>observable = sapii.getVendors(area,city,typeParam,page,wildcard).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
         // Subscribing starts the request. Keeping the Disposable in vendorsDisposable lets a
         // detaching market-list observer cancel it before the result arrives.
         vendorsDisposable.add(observable.subscribe(response -> {
             // Same processing as the onResponse of requestMarketList, except that the body is not
             // checked for null first.
             chainName = "";
             List <SuperMarket> chain2 = new ArrayList <>();
             List <SuperMarket> vendorStores = response.getData().getAllstores();
             List <SuperMarketsResponseMain2> chain = response.getData().getChain();
             Log.e("chainCheck", chain.size() + "ss ");
             if (chain.size() >0) {

                 // The last chain in the response is the one kept
                 for (int i = 0; i < chain.size(); i++) {
                     chainName = response.getData().getChain().get(i).getChainName();
                     chain2 = response.getData().getChain().get(i).getData();
                     isOpen = response.getData().getChain().get(i).getOpen();

                 }
             }
             Log.e("vendors", "" + vendorStores.size());
             responseMain = new SuperMarketsResponseMain();
             responseMain2 = new SuperMarketsResponseMain2();
             responseMain.setChain(chain);
             responseMain2.setChainName(chainName);
             responseMain2.setOpen(isOpen);
             responseMain2.setData(chain2);
             App.mainData = response.getData();

             if (vendorStores.size() != 0) {
                 model.setMarketList(vendorStores);
             }
             if (chain.size() != 0) {
                 model.setChainList(chain);
             }
             if (chain2.size() != 0) {
                 model.setChainStores(chain2);
                 model.setChainName(chainName);
                 model.setChainOpen(isOpen);
             }

             notifyMarketListObservers(vendorStores);
             notifyChainListObservers(chain, chainName, isOpen);
             notifyChainStoresObservers(chain2); }, throwable -> {
             // RxJava routes an exception thrown inside the success lambda to this handler as
             // well, so a response that cannot be processed is also reported as
             // failedToGetMarkets.
             Log.e("failedGettingMarkets", "Failed to get vendors", throwable);
             notifyMarketListFailed(); }));

    }
    /**
     * latitude and longitude must not be null, because isEmpty is called on both. Results go only
     * to filter observers and are not stored in Model.
     */
    public void requestFilterVendors(String superMarket,int perPage,String latitude,String longitude) {
        String city,area2;
        String x;
        // Filter by coordinates when both are given, otherwise by the selected city and area
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
            // For example, "30.1" and "31.2" become "30.1,31.2", and the city and area sent are
            // null. If either coordinate is empty, the location sent is null instead.
            x = latitude + "," + longitude;
            city = null;
            area2 = null;
        } else {
            // Taken from the static selection in App at call time, not from any parameter.
            city = App.selectedCity;
            area2 = App.selectedArea;
            x = null;
        }
        StoreAPIInterface sapii = ServiceGenerator.newService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");

        Observable<SuperMarketsResponse> observable = sapii.getFilterVendors(superMarket, perPage, city, area2, x)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

           // Kept in filterVendorsDisposable so detaching a filter observer disposes the pending
           // request.
           filterVendorsDisposable.add(observable.subscribe(response -> {
               if (response == null || response.getData() == null) {
                   Log.e("bodyIsNull", "filterNull");
                   return;
               }
               List<SuperMarket> vendorStores = response.getData().getAllstores();
               Log.e("vendorsFiltered", "" + vendorStores.size());
               // Replaces responseMain and responseMain2 with empty objects, discarding what a
               // vendor request built.
               responseMain = new SuperMarketsResponseMain();
               responseMain2 = new SuperMarketsResponseMain2();
               App.mainData = response.getData();
               // Receives only the all-stores list. Chain data in the response goes no further
               // than App.mainData.
               notifyFilterVendorsObservers(vendorStores);

           }, throwable -> Log.e("vendorsFiltered", "Failed to filter vendors", throwable)));

    }

    /**
     * Loads every supported area into Model and then notifies areasModelsObservers. A null body or
     * a status of 0 returns silently, and so does a network failure.
     */
    public void getAllAreas() {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");

        Call<AreasModel> call  = sapii.getSupportedAreas();
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<AreasModel> call, Response<AreasModel> response) {
                if (response.body() == null || response.body().getStatus()== 0){return;}
                model.setAreasData(response.body().getData());
                // Observers receive the whole AreasModel, including its status, not just the list
                // stored in Model.
                notifyGetAreasObservers(response.body());
                Log.e("checkAreass", response.body().getData().size()+"");
            }
            @Override
            public void onFailure(Call<AreasModel> call, Throwable t) {
                Log.e("ErrorAreas", t+"");
            }
        });
    }
    /**
     * The numeric id is sent as a string. Null bodies and failures notify no one.
     */
    public void getSuperMarketByID(int marketId) {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/");

        Call<SuperMarketsResponseSingle> call  = sapii.getSuperMarketByID(String.valueOf(marketId));
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<SuperMarketsResponseSingle> call, Response<SuperMarketsResponseSingle> extraData) {
                if (extraData.body() == null || extraData.body().getData() == null) {
                    return;
                }
                // The fetched market is copied into a new response object before being stored.
                // singleMarket and Model both point to the resulting market object.
                SuperMarketsResponseSingle response = new SuperMarketsResponseSingle();
                response.setData(extraData.body().getData());
                singleMarket = response.getData();
                model.setSingleDynamicMarket(singleMarket);
                Log.e("checkNotify", response.getData().getMarketName());
                // Called after Model is updated, so an observer that looks the market up in Model
                // sees the new one.
                notifyGetMarketByIdObservers(singleMarket);
            }
            @Override
            public void onFailure(Call<SuperMarketsResponseSingle> call,Throwable t) {
                Log.e("ModelController","Failed to get super Markets Data",t);
            }
        });
    }
    /**
     * Finds the market in Model by trying, in order, the market list, the chain stores, the search
     * list, the filter vendors and the single fetched market. It stops at the first result whose
     * name is not null.
     */
    public void requestMarketInformation(int market_id) {
        Log.e("ShowDataLog", "marketId" + market_id);
        SuperMarket selected_market = new SuperMarket();
        // Each lookup result is dereferenced right away, so the Model getters must return an
        // object (with a null name when nothing matches) rather than null.
        selected_market = model.getMarket(market_id);
        if (selected_market.getMarketName() == null) {
            selected_market = model.getChainStore(market_id);
            if (selected_market.getMarketName() == null) {
                selected_market = model.getSearchMarket(market_id);
            }
            if (selected_market.getMarketName() == null) {
                selected_market = model.getFilterVendor(market_id);
            }
            if (selected_market.getMarketName() == null) {
                selected_market = model.getSingleDynamicMarket(market_id);
            }
        }
        Log.e("marketChainInfo", String.valueOf(selected_market.getMarketName()));

        // Effectively final copy so the anonymous callback can capture the market that was found.
        SuperMarket finalSelected_market = selected_market;
        // Requests featured, published products of this market from the v3 API, limited to
        // Constant.NUM_OF_PRODUCTS.
        ServiceGenerator.createService(StoreAPIInterface.class,"https://store.example/wp-json/wc/v3/").
                getFeaturedProducts(Integer.toString(market_id),true,Constant.NUM_OF_PRODUCTS,"publish")
                .enqueue(new Callback <>() {
            @Override
            public void onResponse(Call<List <Product>> call,Response<List <Product>> response) {
                // On an HTTP error the null body is stored as the featured products, and
                // OffersGrabber is still started for the market.
                finalSelected_market.setFeaturedProducts(response.body());
                OffersGrabber offersGrabber = new OffersGrabber(finalSelected_market);
                offersGrabber.execute();
                Log.e("ShowDataLog",String.valueOf(finalSelected_market));
            }
            @Override
            public void onFailure(Call<List <Product>> call,Throwable t) {
                Log.e("ShowDataLog",
                "Error Happened While Retrieve Information");
            }
        });
    }
    /**
     * An id of 0 returns before any lookup or request. The lookup here tries only the market list,
     * the chain stores and the single fetched market, not the search or filter lists.
     */
    public void requestMarketCategories(int market_id) {
        if (market_id == 0) {
            return;
        }
        SuperMarket selected_market = new SuperMarket();
        selected_market = model.getMarket(market_id);
        if (selected_market.getMarketName() == null) {
            selected_market = model.getChainStore(market_id);
            if (selected_market.getMarketName() == null) {
                selected_market = model.getSingleDynamicMarket(market_id);
            }
        }

        final SuperMarket finalSelected_market = selected_market;

        Log.e("id_of_market",(market_id) +" market2");
        ServiceGenerator.createService(StoreAPIInterface.class,
                        "https://store.example/wp-json/wc/v2/").
                getSuperMarketCategories(Integer.toString(market_id),Locale.getDefault().getLanguage())
                .enqueue(
                new Callback <>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call,Response<CategoriesResponse> response) {
                Log.e("id_of_market", (market_id) +" market3");
                CategoriesResponse categoriesResponse = response.body();
                // A null body returns without notifying, so category observers wait without any
                // signal.
                if (categoriesResponse == null) {
                    return;
                }

                // Categories with no products are dropped. The list is set on the Model's market
                // object, and observers get a callback with no arguments and must read the
                // categories from that market.
                List<Category> categories = removeEmptyCategory(categoriesResponse.getData());
                finalSelected_market.setCategories(categories);
                notifyMarketCategoriesObservers();
            }
            @Override
            public void onFailure(Call<CategoriesResponse> call,Throwable t) {
                Log.e("id_of_market",
                (market_id)+" market4");
            }
        });
    }
    /**
     * Returns what the last requestSupportedAreas stored. That is null after a response without
     * status 1, and the placeholder is at index 0 otherwise.
     */
    public AreaResponse getSupportedAreas() {
        return model.getAreas();
    }
    /**
     * category_id must not be null, because toString is called on it. The offset is passed through
     * unchanged.
     */
    public void requestProductList(Integer category_id,int market_id,int offset) {
        ServiceGenerator.createService(StoreAPIInterface.class,"https://store.example/wp-json/wc/v3/").
                getProducts(category_id.toString(),Integer.toString(market_id),offset,"publish")
                .enqueue(new Callback <>() {
            @Override
            public void onResponse(Call<List <Product>> call,Response<List <Product>> response) {
                List <Product> products = response.body();
                // A null body (HTTP error) is ignored inside addListOfProducts, so product
                // observers are not called.
                addListOfProducts(products);
            }

            @Override
            public void onFailure(Call<List <Product>> call,Throwable t) {
                Log.e("123321",String.valueOf(t));


                Log.e("123321", Integer.toString(market_id) + " " + category_id.toString());


            }
        });
    }
    /**
     * Any HTTP response notifies search observers with a list: the found stores when status is 1,
     * otherwise an empty list that also replaces the stored search list. A network failure
     * notifies no one.
     */
    public void searchVendors(String input) {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v3/");

        Call<SuperMarketsResponse> call  = sapii.searchVendors(input);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<SuperMarketsResponse> call, Response<SuperMarketsResponse> response) {
                if (response.body() != null && response.body().getStatus() == 1) {
                    // getData() is dereferenced without a check, so a status-1 response must carry
                    // data.
                    List <SuperMarket> vendorStores = response.body().getData().getAllstores();

                    Log.e("bodyIsNull", response.body().getData().getAllstores().size()+ "sssssdsdswe");
                    responseMain = new SuperMarketsResponseMain();
                    App.mainData =response.body().getData();
                    model.setSearchList(vendorStores);
                    notifySearchVendorsObservers(vendorStores);
                }  else {

                    List <SuperMarket> emptyList = new ArrayList <>();
                    model.setSearchList(emptyList);
                    notifySearchVendorsObservers(emptyList);
                    Log.e("is_empty","isEmpty");
                }
            }
            @Override
            public void onFailure(Call<SuperMarketsResponse> call,Throwable t) {
                Log.e("searchFail","failedd " + t);
            }
        });
    }
    /**
     * Observers get an empty list when the body or its product list is null, and null when the
     * request fails. Callers of onProductListReady must handle both.
     */
    public void searchProducts(int market_id,String search_text) {
        ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v2/").
                searchProducts(market_id,search_text).enqueue(new Callback <>() {
            @Override
            public void onResponse(Call<SearchResponse> call,Response<SearchResponse> response) {
                SearchResponse searchResponse = response.body();
                Log.e("searchCheck",String.valueOf(searchResponse));


                if (searchResponse == null || searchResponse.getProductList() == null) {
                    Log.e("searchCheck", "null");
                    notifyProductListObservers(new ArrayList <>());

                } else {
                    notifyProductListObservers(searchResponse.getProductList());
                    Log.e("searchCheck", "not null");
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call,Throwable t) {
                Log.e("getError", String.valueOf(t));
                notifyProductListObservers(null);
            }
        });

    }
    public void requestUserData(String token) {
        Log.e("testLogin111","requestUserData");
        // A new grabber is created for every call and started with the token.
        UserDataGrabber userDataGrabber = new UserDataGrabber(token);
        userDataGrabber.execute();
    }
    /**
     * A user must already be in Model, because its billing and id are dereferenced. The address
     * lines are copied from the stored billing so the update carries them unchanged.
     */
    public void updateUserData(String first_name,String last_name,String phone_number,Context context) {
        UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
        userUpdateRequest.setFirstName(first_name);
        userUpdateRequest.setLastName(last_name);
        Billing billing = new Billing();
        billing.setPhone(phone_number);
        billing.setFirstName(first_name);
        billing.setLastName(last_name);
        billing.setAddress1(getInstance().getModel().getUser().getBilling().getAddress1());
        billing.setAddress2(getInstance().getModel().getUser().getBilling().getAddress2());
        userUpdateRequest.setBilling(billing);
        // The names are set again with the same values as above. This has no further effect.
        userUpdateRequest.setFirstName(first_name);
        userUpdateRequest.setLastName(last_name);
        UserUpdateSubmitter userUpdateSubmitter = new UserUpdateSubmitter(userUpdateRequest,
                model.getUser().getId().toString(),model.getWooCommerceUserToken(),context);
        userUpdateSubmitter.execute();
    }
    /**
     * The cart rows are read synchronously from the Room database "CartDB" on the calling thread,
     * which is why main-thread queries are allowed.
     */
    public void submitOrder(Context context,String first_name,String last_name,String phone_number, String email, String notes,
    Integer areaId,String city,String payment_method,String couponCode,String delivery_time,int market_id,Double total) {
        AppDatabase roomDB = Room.databaseBuilder(context, AppDatabase.class, "CartDB")
                .allowMainThreadQueries().build();
        OrderSubmitter orderSubmitter = new OrderSubmitter(context,first_name,last_name,
                roomDB.TransactionsDao().getAll(),phone_number,model.getUser(),model.getWooCommerceUserToken()
                ,email,notes,areaId, city, payment_method,couponCode, delivery_time
        ,market_id, total);
        // Closed right after getAll has returned its rows, so the submitter works with the list
        // already read and not with the open database.
        roomDB.close();
        orderSubmitter.execute();
    }
    public void requestOrderList(int page) {
        // Uses the token stored by setUserInfo together with the requested page.
        OrdersGrabber ordersGrabber = new OrdersGrabber(model.getWooCommerceUserToken(),page);
        ordersGrabber.execute();
    }
    public void orderSubmitStatus(boolean success) {
        notifyOrderSubmitObserver(success);
    }
    /**
     * A null list neither changes Model nor notifies. Otherwise Model is updated before the
     * observers are called.
     */
    public void addListOfProducts(List<Product>products) {
        if (products != null) {

            model.setProductList(products);
            notifyProductListObservers(products);
        }
    }
    /**
     * The argument is only checked for null. Observers get onMarketDataReady with no data.
     */
    public void marketInfoReady(SuperMarket marketData) {
        if (marketData != null) {
            notifyMarketDataObservers();
        }
    }
    public void setMarketCategories(String market_id,List<Category> categoryList) {
    }
    /**
     * The user and the token are stored only when both are non-null, yet observers are notified in
     * every case, so they must check Model for a user themselves.
     */
    public void setUserInfo(String token,UserData userData) {
        Log.e("currentUser","setUserInfo");
        if (userData != null && token != null) {
            model.setUser(userData);
            model.setWooCommerceUserToken(token);
        }
        notifyUserDataObserver();
    }
    /**
     * Reports success unless the user is null. The passed user is not stored.
     */
    public void updateUserInfo(UserData user) {
        notifyUserDataUpdateRequester(user != null);
    }
    /**
     * The list, null or empty included, is passed to order-list observers as is and is not stored.
     */
    public void setOrdersList(List<OrderResponse>ordersList) {
        notifyOrdersListObserver(ordersList);
    }
    /**
     * Attach methods do not check for duplicates: an observer added twice is notified twice per
     * result and must be detached twice.
     */
    public void attachToMarketListObservers(IMarketsListObserver observer) {
        if (observer != null && marketListObservers != null) {
            marketListObservers.add(observer);
        }
    }
    public void attachToSearchVendorsObservers(SearchVendorListener observer) {
        if (observer != null) {
            if (searchVendorsObservers != null) {
                searchVendorsObservers.add(observer);
            }
        }
    }
    public void attachToFilterVendorsObservers(FilterVendorsListener observer) {
        if (observer != null) {
            if (filterVendorsObservers != null) {
                filterVendorsObservers.add(observer);
            }
        }
    }



    /**
     * Detaching any filter observer disposes every pending filter request, even when other filter
     * observers are still attached.
     */
    public void detachFromFilterVendorsObservers(FilterVendorsListener observer) {
        if (observer != null) {
            if (filterVendorsObservers != null) {
                filterVendorsDisposable.clear();
                if (filterVendorsObservers.contains(observer)) {
                    filterVendorsObservers.remove(observer);
                }

            }
        }
    }
    /**
     * This overload takes a SearchVendorListener and removes it from the search list only. It
     * leaves vendorsDisposable alone, and the static type of the argument decides which overload
     * runs.
     */
    public void detachFromMarketListObservers(SearchVendorListener observer) {
        if (observer != null) {
            if (searchVendorsObservers != null) {
                if (searchVendorsObservers.contains(observer)) {
                    searchVendorsObservers.remove(observer);
                }

            }
        }
    }
    /**
     * The pending vendor requests are cleared first, even when the observer is null or not
     * attached.
     */
    public void detachFromMarketListObservers(IMarketsListObserver observer) {
        vendorsDisposable.clear();
        if (observer != null) {
            if (marketListObservers != null) {
                if (marketListObservers.contains(observer)) {
                    marketListObservers.remove(observer);
                }

            }
        }
    }
    public void attachToMarketDataObservers(IMarketDataObserver observer) {
        if (observer != null) {
            if (marketDataObservers != null) {
                marketDataObservers.add(observer);
            }
        }
    }
    public void detachFromMarketDataObservers(IMarketDataObserver observer) {
        if (observer != null) {
            if (marketListObservers != null) {
                if (marketDataObservers.contains(observer)) {
                    marketDataObservers.remove(observer);
                }

            }
        }
    }
    public void attachToMarketCategoriesObservers(IMarketCategoriesObserver observer) {
        if (observer != null) {
            if (marketCategoriesObservers != null) {
                marketCategoriesObservers.add(observer);
            }
        }
    }
    public void detachFromMarketCategoriesObservers(IMarketCategoriesObserver observer) {
        if (observer != null) {
            if (marketCategoriesObservers != null) {
                if (marketCategoriesObservers.contains(observer)) {
                    marketCategoriesObservers.remove(observer);
                }

            }
        }
    }
    public void attachToAreaListObservers(IAreaListObserver observer) {
        if (observer != null) {
            if (areaListObservers != null) {
                areaListObservers.add(observer);
            }
        }
    }
    public void detachFromAreaListObservers(IAreaListObserver observer) {
        if (observer != null) {
            if (areaListObservers != null) {
                if (areaListObservers.contains(observer)) {

                    areaListObservers.remove(observer);
                }

            }
        }
    }
    public void attachToProductListObservers(IProductListObserver observer) {
        if (observer != null) {
            if (productListObservers != null) {
                productListObservers.add(observer);
            }
        }
    }
    public void detachFromProductListObservers(IProductListObserver observer) {
        if (observer != null) {
            if (productListObservers != null) {
                if (productListObservers.contains(observer)) {
                    productListObservers.remove(observer);
                }

            }
        }
    }
    public void attachToUserDataObservers(IUserDataObserver observer) {
        if (observer != null && userDataObservers != null) {
            Log.e("hereWe", "hereweAre" + observer + " and ");
            userDataObservers.add(observer);

        }
    }
    public void detachFromUserDataObservers(IUserDataObserver observer) {
        Log.e("checkObserver", observer + " s" + userDataObservers);
        if (observer != null && userDataObservers != null && userDataObservers.contains(observer)) {
            Log.e("hereWe", "hereweAre1");
            userDataObservers.remove(observer);
        }
    }
    public void attachToUserDataUpdateObservers(IUserDataUpdateObserver observer) {
        if (observer != null) {
            if (userDataUpdateObservers != null) {
                userDataUpdateObservers.add(observer);
            }
        }
    }
    /**
     * List.remove on an observer that is not present simply returns false, so no contains check is
     * needed.
     */
    public void detachFromDataUpdateObservers(IUserDataUpdateObserver observer) {
        if (observer != null) {
            if (userDataUpdateObservers != null) {
                userDataUpdateObservers.remove(observer);
            }
        }
    }
    public void attachToOrderSubmitObservers(IOrderSubmitObserver observer) {
        if (observer != null) {
            if (orderSubmitObservers != null) {
                orderSubmitObservers.add(observer);
            }
        }
    }
    public void detachFromOrderSubmitObservers(IOrderSubmitObserver observer) {
        if (observer != null) {
            if (orderSubmitObservers != null) {
                if (orderSubmitObservers.contains(observer)) {
                    orderSubmitObservers.remove(observer);
                }

            }
        }
    }
    public void attachToOrderListObservers(IOrderListObserver observer) {
        if (observer != null) {
            if (orderListObservers != null) {
                orderListObservers.add(observer);
            }
        }
    }
    public void detachFromOrderListObservers(IOrderListObserver observer) {
        if (observer != null) {
            if (orderListObservers != null) {
                if (orderListObservers.contains(observer)) {
                    orderListObservers.remove(observer);
                }

            }
        }
    }
    /**
     * The no-argument version calls onMarketListChanged. The public overload below calls
     * onMarketListReady with the list.
     */
    private void notifyMarketListObservers() {
        for (IMarketsListObserver observer : marketListObservers) {
            observer.onMarketListChanged();
        }
    }
    public void notifyMarketListObservers(List <SuperMarket> vendors) {
        for (IMarketsListObserver observer : marketListObservers) {
            observer.onMarketListReady(vendors);
        }
    }
    public void notifySearchVendorsObservers(List <SuperMarket> vendors) {
        for (SearchVendorListener observer : searchVendorsObservers) {
            observer.onSearchVendorListReady(vendors);
        }
    }
    public void notifyFilterVendorsObservers(List <SuperMarket> vendors) {
        for (FilterVendorsListener observer : filterVendorsObservers) {
            observer.onFilterVendorsReady(vendors);
        }
    }
    public void notifyGetAreasObservers(AreasModel areasModel) {
        for (onGetAreasReady observer : areasModelsObservers) {
            observer.onAreasReady(areasModel);
        }
    }
    public void attachToAreasObservers(onGetAreasReady observer) {
        if (observer != null && areasModelsObservers != null) {

            Log.e("attachSingle", "true" );
            areasModelsObservers.add(observer);
        }
    }
    public void detachFromAreasObservers(onGetAreasReady observer) {
        if (observer != null && areasModelsObservers != null && areasModelsObservers.contains(observer)) {
            Log.e("detachSingle", "true" );
            areasModelsObservers.remove(observer);
        }
    }
    public void notifyGetMarketByIdObservers(SuperMarket vendors) {
        // Each observer receives the same SuperMarket instance that is stored in Model and in
        // singleMarket.
        for (ISingleMarketObserver observer : getMarketById) {
            observer.onGetSingleMarketById(vendors);
        }
    }
    public void attachToSingleMarketObservers(ISingleMarketObserver observer) {
        if (observer != null && getMarketById != null) {

            Log.e("attachSingle", "true" );
            getMarketById.add(observer);
        }
    }
    public void detachFromSingleMarketObservers(ISingleMarketObserver observer) {
        if (observer != null && getMarketById != null && getMarketById.contains(observer)) {
            Log.e("detachSingle", "true" );
            getMarketById.remove(observer);
        }
    }
    /**
     * Chain results reuse marketListObservers through onMarketChainsReady, so attaching for market
     * lists also subscribes to chains and to chain stores.
     */
    public void notifyChainListObservers(List <SuperMarketsResponseMain2> chains, String chain_name, Boolean open) {
        for (IMarketsListObserver observer : marketListObservers) {
            observer.onMarketChainsReady(chains,chain_name,open);
            Log.e("chainsLog",String.valueOf(chains));
        }
    }
    /**
     * Called when the request fails and, for requestVendorList, also when processing the response
     * throws.
     */
    public void notifyMarketListFailed() {
        for (IMarketsListObserver observer : marketListObservers) {
            observer.failedToGetMarkets();
        }
    }
    public void notifyChainStoresObservers(List <SuperMarket> vendors) {
        for (IMarketsListObserver observer : marketListObservers) {
            observer.onChainStoresReady(vendors);
        }
    }

    private void notifyChainStoreDataObservers() {
        for (IMarketDataObserver observer : marketDataObservers) {
            observer.onMarketDataReady();
        }
    }
    private void notifyMarketDataObservers() {
        for (IMarketDataObserver observer : marketDataObservers) {
            observer.onMarketDataReady();
        }
    }

    /**
     * Called with no data. Observers must read the categories from the market they asked about.
     */
    private void notifyMarketCategoriesObservers() {
        for (IMarketCategoriesObserver observer : marketCategoriesObservers) {
            observer.onCategoriesListChanged();
        }
    }
    public void notifyAreaListObservers() {
        for (IAreaListObserver observer : areaListObservers) {
            observer.onAreaListReady();
        }
    }
    /**
     * The argument can be null (failed search), an empty list, or a product list.
     */
    private void notifyProductListObservers(List<Product>product) {
        for (IProductListObserver observer : productListObservers) {
            observer.onProductListReady(product);
        }
    }

    private void notifyUserDataObserver() {
        Log.e("observers", String.valueOf(userDataObservers + " s"));
        if (userDataObservers != null) {
            for (IUserDataObserver observer : userDataObservers) {
                observer.onUserDataReady();
            }
        }
    }
    private void notifyOrderSubmitObserver(boolean success) {
        for (IOrderSubmitObserver observer : orderSubmitObservers) {
            observer.onOrderSubmitStatus(success);
        }
    }
    private void notifyOrdersListObserver(List<OrderResponse> ordersList) {
        for (IOrderListObserver observer : orderListObservers) {
            observer.onOrderListReady(ordersList);
        }
    }
    private void notifyUserDataUpdateRequester(boolean success) {
        for (IUserDataUpdateObserver observer : userDataUpdateObservers) {
            observer.onUserUpdateStatusChange(success);
        }
    }
    /**
     * Creates the store that getConsumer reads the token and its secret from. store stays null
     * until this runs.
     */
    public void initLocalCredential(SharedPreferences pref){
        store = new LocalCredentialStore(pref);
    }
    private OAuthParameters getConsumer(){
        OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = "YOUR_CONSUMER_SECRET";
        signer.tokenSharedSecret = store.getToken().getAuthTokenSecret();
        OAuthParameters parameters = new OAuthParameters();
        parameters.consumerKey = "YOUR_CONSUMER_KEY";
        parameters.signer = signer;
        parameters.token = store.getToken().getAuthToken();
        return parameters;
    }
    /**
     * Returns a new list holding only categories with at least one product, and leaves the input
     * unchanged. For example, counts 3, 0 and 5 keep two categories. A null input throws.
     */
    private List<Category> removeEmptyCategory(List<Category> unfilteredCategories) {
        List<Category> filteredCategories = new ArrayList <>();
        for (Category category : unfilteredCategories) {
            if (category.getNoOfProducts() > 0) {
                filteredCategories.add(category);
            }
        }
        return filteredCategories;
    }

}
