/*
 * Keeps the app's shared in-memory state in one static instance: market lists for the main,
 * search, filter and chain-store lookups, plus areas, the user, products and a token. Each id
 * lookup scans one list. On a miss it returns a new SuperMarket instead of null, so callers test
 * for a null market name. addToCart and addToCartReplace open the Room database "CartDB" and write
 * CartItem rows through TransactionsDao. They then fill the UserCart header (market id, fees,
 * flags, running total) from whichever market a lookup found. Setters store the reference they are
 * given, not a copy.
 */
package com.meltedor.android.userapp.model;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.model.data.AreaResponse;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Model {

    /**
     * Created eagerly when the class loads and handed out by getInstance.
     */
    private static Model model = new Model();
    private UserData user;


    public List<SuperMarket> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<SuperMarket> searchList) {
        this.searchList = searchList;
    }

    public List<SuperMarket> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<SuperMarket> filterList) {
        this.filterList = filterList;
    }

    public List<filterDataModel> getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(List<filterDataModel> filterParams) {
        this.filterParams = filterParams;
    }

    /**
     * Searched first by getMarket and appended to by updateMarketData.
     */
    private List<SuperMarket> marketList = new ArrayList<>();
    private List<SuperMarket> filterList = new ArrayList<>();
    private List<SuperMarket> searchList = new ArrayList<>();

    private List<filterDataModel> filterParams = new ArrayList<>();

    private List<SuperMarketsResponseMain2> chainList = new ArrayList<>();
    private List<SuperMarket> marketChains = new ArrayList<>();
    private AreaResponse areas;
    private String wooCommerceUserToken;

    public void setUser(UserData user) {
        this.user = user;
    }


    public UserData getUser() {
        return user;
    }

    public List<AreasData> getAreasData() {
        return areasData;
    }

    public void setAreasData(List<AreasData> areasData) {
        this.areasData = areasData;
    }

    private List<AreasData> areasData = new ArrayList<>();

    private List<String> chainName = new ArrayList<>();

    /**
     * Chain stores searched by getChainStore and replaced through setChainStores.
     */
    private List<SuperMarket> stores = new ArrayList<>();

    private Boolean isOpen = true;



    public static Model getInstance() {
        if (model == null) {
            model = new Model();
        }
        return model;
    }


    /**
     * Returns the market last passed to setSingleDynamicMarket whatever id is given, so the
     * addToCart fallback gets that same market for any id.
     */
    public SuperMarket getSingleDynamicMarket(int id) {
        return singleDynamicMarket;
    }

    public void setSingleDynamicMarket(SuperMarket singleDynamicMarket) {
        this.singleDynamicMarket = singleDynamicMarket;
    }

    private SuperMarket singleDynamicMarket = new SuperMarket();

    public void setMarketList(List<SuperMarket> marketList) {
        this.marketList = marketList;
    }

    public void setChainList(List<SuperMarketsResponseMain2> chainList) {
        this.chainList = chainList;
    }

    public void setChainName(String name) {
        // Replaces any earlier names with an immutable one-element list, so adding to it later
        // would throw UnsupportedOperationException.
        chainName = Collections.singletonList(name);
    }

    public void setChainStores(List<SuperMarket> stores) {
        this.stores = stores;
    }

    public void setChainOpen(Boolean open) {
        isOpen = open;
    }


    public List<SuperMarket> getMarketList() {
        return marketList;
    }

    /**
     * Linear scan that returns the first market with a matching id. On a null list or no match it
     * returns a new SuperMarket, never null. getSearchMarket, getFilterVendor and getChainStore
     * follow the same pattern on their own lists.
     */
    public SuperMarket getMarket(int id) {
        if (marketList != null)
            for (SuperMarket market : marketList) {
                if (market.getId() == id) return market;

            }
        return new SuperMarket();
    }

    public SuperMarket getSearchMarket(int id) {
        if (searchList != null)
            for (SuperMarket market : searchList) {
                if (market.getId() == id) return market;

            }
        return new SuperMarket();
    }

    public SuperMarket getFilterVendor(int id) {
        if (filterList != null)
            for (SuperMarket market : filterList) {
                if (market.getId() == id) return market;
            }
        return new SuperMarket();
    }

    /**
     * Scans the list set by setChainStores; as with the other lookups, a miss yields a new
     * SuperMarket.
     */
    public SuperMarket getChainStore(int id) {
        if (marketList != null)
            for (SuperMarket market : stores) {
                if (market.getId() == id) return market;
            }
        return new SuperMarket();
    }

    /**
     * Appends the market only when getMarket misses by id, so a second call with id 7 leaves the
     * list unchanged; the test relies on a stored market having a non-null name.
     */
    public void updateMarketData(SuperMarket market) {
        if (getMarket(market.getId()).getMarketName() == null) {
            marketList.add(market);
        }
    }


    private List<Product> productList;

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public List<Product> getProductList() {
        return productList;
    }

    /**
     * Copies the product into a new CartItem row. Price_Is is the line total: price "12.5" with
     * quantity 3 gives 37.5, while price keeps the unit price 12.5. The price string is parsed
     * twice, so a non-numeric price throws NumberFormatException.
     */
    CartItem ConvertProductToCart(Product product, int quantity, int AttributeId) {
        CartItem item1 = new CartItem();
        item1.quantity = quantity;
        item1.Price_Is = Float.valueOf(product.getPrice()) * quantity;
        item1.description = product.getDescription();
        item1.id = product.getId();

        // Prefer the main image, then the first gallery image, then the market logo
        String image = App.CurrentMarketLogo;
        if (product.getMainImage() != null && !product.getMainImage().isEmpty()) {
            image = product.getMainImage();
        } else if (product.getImages() != null) {
            if (product.getImages().size() == 0)
                image = App.CurrentMarketLogo;
            else
                image = product.getImages().get(0).getSrc();
        }

        item1.Image = image;
        item1.name = product.getName();
        item1.price = Float.parseFloat(product.getPrice());
        item1.regularPrice = product.getRegularPrice();
        item1.salePrice = product.getSalePrice();
        item1.shortDescription = product.getShortDescription();
        item1.type = product.getType();
        item1.variation = AttributeId;
        // Ids 0 and -1 both mean no variation and get empty text; any other id copies
        // App.variation_txt, which must already be set for this variation when this runs.
        if (AttributeId == 0 || AttributeId == -1)
            item1.Variation_txt = "";
        else
            item1.Variation_txt = App.variation_txt;


        return item1;
    }


    /**
     * Adds a quantity of a product to the persistent cart. Returns false and changes nothing when
     * the cart already holds items from a different market. Otherwise it returns true. When the
     * cart is empty or the market changes, the stored cart header is reset and refilled from that
     * market's data.
     */
    public boolean addToCart(Context context, Product product, int quantity, int marketId, int variationId) {

        // Header for the cart as a whole; its stored market id tells which market the existing
        // rows belong to.
        UserCart obj = new UserCart(context);
        int storedMarketId = obj.getMarketId();
        SuperMarket market = new SuperMarket();


        // A fresh database handle is built on each call and closed on both return paths;
        // allowMainThreadQueries lets the DAO calls below run on the calling thread, including the
        // UI thread.
        AppDatabase db = Room.databaseBuilder(context,
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();

        // The cart may only hold items from one market at a time
        if (marketId != storedMarketId) {
            // A different market is refused only while rows remain; with an empty cart the switch
            // goes ahead and the header is rebuilt below.
            if (db.TransactionsDao().getAll().size() > 0) {
                db.close();
                return false;
            }
        }

        // Lookup order is the main list, chain stores, search results, filter results, then the
        // single dynamic market. Each miss shows up as a null market name. An emptied cart (its fee
        // and total cleared) starts afresh like a new store's.
        if (marketId != storedMarketId || db.TransactionsDao().getAll().isEmpty()) {

            //Retrieving market data
            if (ModelController.getInstance().getModel().getMarket(marketId).getMarketName() == null) {
                //check called from chain
                market = ModelController.getInstance().getModel().getChainStore(marketId);
                if (market.getMarketName() == null) {
                    //check called from search
                    market = ModelController.getInstance().getModel().getSearchMarket(marketId);
                    if (market.getMarketName() == null) {
                        market = ModelController.getInstance().getModel().getFilterVendor(marketId);
                    }
                    if (market.getMarketName() == null) {
                        // Last fallback: the market last stored as the single dynamic market,
                        // since that getter ignores the id.
                        market = ModelController.getInstance().getModel().getSingleDynamicMarket(marketId);
                    }
                }
            } else
                market = ModelController.getInstance().getModel().getMarket(marketId);


            // Zeroing the total marks the header as fresh, so the first insert below adds the
            // delivery fee exactly once.
            obj.setTotalPrice((double) 0);
            obj.setMarketId(marketId);
            obj.SetMarketDeliveryDuration(market.getMarketDeliveryDuration());
            Log.e("checkBug", market.getMarketDeliveryDuration());
            obj.SetMarketAddressValue(market.getMarketAddress().getStreet1());
            obj.SetMarketLogoValue(market.getMarketLogo());
            obj.SetAccept_couponsBool(market.isAccept_coupons());
            obj.SetProvide_atmBool(market.isProvide_atm());
            obj.SetProvide_online_paymentBool(market.isProvide_online_payment());
            obj.setMarketName(market.getMarketName());
            // Any non-zero price per km, such as "1.5", turns on km pricing; "0" or "0.00" turns
            // it off. A non-numeric string throws.
            if (Double.parseDouble(market.getPrice_per_km()) != 0) {
                obj.setHasKmPrice(true);
            } else {
                obj.setHasKmPrice(false);
            }
            obj.setDeliveryBy(market.isVendor_delivery());
            obj.setIsOpen(market.isOpen());

            obj.setMarketDeliveryFeesValue(market.getMarketDeliveryFees());
            Log.e("priceIs", market.getMarketDeliveryFees());
            obj.SetMarketMinOrderValue(market.getMarketMinOrder());
            obj.SetHasFeaturedProductsBool(market.isHasFeaturedProducts());
            obj.setHasTaxes(market.isHasTaxes());
            obj.setIsAcceptWallet(market.isAcceptWallet());



        }
        Log.e("dataisModel", variationId + "");
        Log.e("dataisModelId", product.getId() + "");
        // Rows are keyed by product id and variation id together, so two variations of one product
        // are kept as separate rows.
        CartItem item = db.TransactionsDao().FindCartItemById(product.getId(), variationId);
        if (item == null) {
            CartItem item1 = ConvertProductToCart(product, quantity, variationId);
            db.TransactionsDao().insertAll(item1);

            // Worked example: fee "10", price "20", quantity 2 on a fresh header gives 0 → 10 →
            // 50. The fee is added only while the total is exactly 0.
            if (obj.getTotalPrice() == 0)
                obj.setTotalPrice(Double.parseDouble(obj.getMarketDeliveryFeesValue()));

            obj.setTotalPrice(obj.getTotalPrice() + (Float.parseFloat(product.getPrice()) * quantity));

            Log.e("PriceIs3", String.valueOf((obj.getTotalPrice() + " " + product.getPrice())));

        } else {

            // Merges into the existing row; the total grows by price times the added quantity
            // only, so the fee isn't counted again.
            int oldQuantity = item.quantity;
            oldQuantity += quantity;
            db.TransactionsDao().UpdateCartQuantity(oldQuantity, product.getId(), variationId);

            obj.setTotalPrice(obj.getTotalPrice() + (Float.parseFloat(product.getPrice()) * quantity));

            Log.e("PriceIs4", String.valueOf((obj.getTotalPrice() + " " + product.getPrice())));

        }

        db.close();
        return true;

    }


    /**
     * Empties the cart, stores only this item and rebuilds the header for marketId, always
     * returning true. The market lookup tries the main list, then chain stores, search results and
     * finally the single dynamic market; unlike addToCart it skips the filter list.
     */
    public boolean addToCartReplace(Context context, Product product, int quantity, int marketId, int variationId) {
        CartItem item = ConvertProductToCart(product, quantity, variationId);
        AppDatabase db = Room.databaseBuilder(context,
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();

        db.TransactionsDao().deleteAll();

        SuperMarket market = new SuperMarket();


        if (ModelController.getInstance().getModel().getMarket(marketId).getMarketName() == null) {
            //check called from chain
            market = ModelController.getInstance().getModel().getChainStore(marketId);
            if (market.getMarketName() == null) {
                //check called from search
                market = ModelController.getInstance().getModel().getSearchMarket(marketId);
                if (market.getMarketName() == null) {
                    market = ModelController.getInstance().getModel().getSingleDynamicMarket(marketId);
                }
            }
        } else {
            market = ModelController.getInstance().getModel().getMarket(marketId);
        }


        db.TransactionsDao().insertAll(item);
        db.close();

        UserCart obj = new UserCart(context);

        Log.e("priceIs", String.valueOf(item.Price_Is));
        // Total is the item's line total plus the market's fee, e.g. 37.5 + "10" = 47.5, and it
        // replaces any earlier total. The header is written after the database has been closed.
        obj.setTotalPrice((float) (item.Price_Is + Float.parseFloat(market.getMarketDeliveryFees())));

        Log.e("priceIs1", String.valueOf((item.Price_Is + Float.parseFloat(market.getMarketDeliveryFees()))));
        obj.setMarketId(marketId);
        obj.SetMarketDeliveryDuration(market.getMarketDeliveryDuration());
        obj.SetMarketAddressValue(market.getMarketAddress().getStreet1());
        obj.SetMarketLogoValue(market.getMarketLogo());
        obj.SetAccept_couponsBool(market.isAccept_coupons());
        obj.SetProvide_atmBool(market.isProvide_atm());
        obj.SetProvide_online_paymentBool(market.isProvide_online_payment());
        obj.setMarketName(market.getMarketName());
        if (Double.parseDouble(market.getPrice_per_km()) != 0) {
            obj.setHasKmPrice(true);
        } else {
            obj.setHasKmPrice(false);
        }
        obj.setDeliveryBy(market.isVendor_delivery());
        obj.setIsOpen(market.isOpen());
        obj.setMarketDeliveryFeesValue(market.getMarketDeliveryFees());
        obj.SetMarketMinOrderValue(market.getMarketMinOrder());
        obj.SetHasFeaturedProductsBool(market.isHasFeaturedProducts());
        obj.setHasTaxes(market.isHasTaxes());
        obj.setIsAcceptWallet(market.isAcceptWallet());

        return true;

    }


    public String getWooCommerceUserToken() {
        return wooCommerceUserToken;
    }

    public void setWooCommerceUserToken(String wooCommerceUserToken) {
        this.wooCommerceUserToken = wooCommerceUserToken;
    }

    public AreaResponse getAreas() {
        return areas;
    }

    public void setAreas(AreaResponse areas)   {
        this.areas = areas;
    }

}
