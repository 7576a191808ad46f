/*
 * Declares the app's HTTP endpoints as a Retrofit service. A Retrofit instance turns each
 * annotated method into a request whose relative path is resolved against that instance's base
 * URL, so the host for every call, including the "json", "session" and "order/{ID}/transaction"
 * paths, is fixed by whichever instance creates the implementation. Methods returning Call are run
 * with execute or enqueue, each Call once. Methods returning an RxJava 3 Observable need an RxJava
 * 3 call adapter on that instance and send their request when subscribed. Several methods share
 * one path and differ only in what they send or parse, such as the three PUTs to txn6.
 */
package com.meltedor.android.userapp.webservice;

import com.meltedor.android.userapp.googleMaps.DistanceResponse;
import com.meltedor.android.userapp.model.AdvModel;
import com.meltedor.android.userapp.model.AreasModel;
import com.meltedor.android.userapp.model.CategoriesResponse;
import com.meltedor.android.userapp.model.Chains.ChainModelResponse;
import com.meltedor.android.userapp.model.CustomerData;
import com.meltedor.android.userapp.model.FilterParamData;
import com.meltedor.android.userapp.model.NotificationRegResponse;
import com.meltedor.android.userapp.model.OrderRequest;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.PointsMain;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.ResponseChangeStatus;
import com.meltedor.android.userapp.model.ResponseModelRequest;
import com.meltedor.android.userapp.model.SearchResponse;
import com.meltedor.android.userapp.model.SliderImageModelResponse;
import com.meltedor.android.userapp.model.SuperMarketsResponse2;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.ValidateTokenResponse;
import com.meltedor.android.userapp.model.VariationModel;
import com.meltedor.android.userapp.model.VersionCheck;
import com.meltedor.android.userapp.model.VersionModel;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.model.WalletTransModel;
import com.meltedor.android.userapp.model.data.AreaResponse;
import com.meltedor.android.userapp.model.data.LocationAddressResult;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarketsResponse;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseSingle;
import com.meltedor.android.userapp.model.data.SuperMarketsStatusResponse;
import com.meltedor.android.userapp.model.data.Vendor;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.AuthPayerBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.createSession.CreateSessionResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.stageFive.StageFive;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.OrderBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.UpdateSessionWithOrder;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.UpdatePayerData;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoreAPIInterface {


    //order post
    @POST("orders")
    public Call<OrderResponse> placeOrder(@Body OrderRequest orderRequest);


    //get order by id
    @GET("orders/{ID}")
    public Call<OrderResponse> getOrderStatus(@Path("ID") int loginToken);

    //get order by id, given as text
    @GET("orders/{ID}")
    public Call<OrderResponse> GetOrderById(@Path("ID") String id);


    //Get all orders associated with User by ID
    @GET("orders")
    public Call<List<OrderResponse>> getOrders(@Query("customer") int customerID, @Query("page") int pagenmbr);

    //Get all supermarkets
    @GET("vendors")
    public Call<com.meltedor.android.userapp.model.data.SuperMarketsResponse> getSuperMarkets(@Query("city") String city, @Query("dist") String dist, @Query("cat") String cat, @Query("page") int page, @Query("destination") String destination);

    //Get all supermarkets
    @GET("vendors")
    public Observable<com.meltedor.android.userapp.model.data.SuperMarketsResponse> getVendors(@Query("city") String city, @Query("dist") String dist, @Query("cat") String cat, @Query("page") int page, @Query("destination") String destination);


    //Get all stores
    @GET("stores")
    public Call<List<Vendor>> getVendorList();


    //get Super market by id
    @GET("vendors/{ID}")
    public Call<SuperMarketsResponseSingle> getSuperMarketByID(@Path("ID") String id);


    //get Super market Products
    @GET("products")
    public Call<List<Product>> getProducts(@Query("category") String category, @Query("author") String id, @Query("page") int page,@Query("status") String status);


    //get Super market Products
    @GET("products")
    public Call<List<Product>> getEmptyProduct(@Query("author") int id, @Query("slug") String slug);


    /**
     * Lists the on-sale products of one author. on_sale is a boxed Boolean, so passing null leaves
     * on_sale out of the query and the request is filtered only by author and status. Unlike
     * getProducts, no page is sent. Example: (true, "12", s) requests
     * products?on_sale=true&author=12&status=s, with s URL-encoded.
     */
    @GET("products")
    public Call<List<Product>> getShopOffers(@Query("on_sale") Boolean on_sale, @Query("author") String id,  @Query("status") String status);


    /**
     * Fetches an author's featured products. The boolean parameter named on_sale is sent under the
     * featured key, not on_sale, and count is sent as per_page. Both are primitives, so they
     * always appear in the query, while a null id or status is left out. Example: ("7", true, 5,
     * s) requests products?author=7&featured=true&per_page=5&status=s.
     */
    @GET("products")
    public Call<List<Product>> getFeaturedProducts(@Query("author") String id,@Query("featured") boolean on_sale,@Query("per_page") int count,  @Query("status") String status);


    //get Super market Product
    @GET("products/{ID}")
    public Call<Product> getProduct(@Path("ID") int id, @Query("status") String status);

    //post promo codes list
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserData> SetPromoCodeToUser(@Path("ID") String id, @Part("promo_codes") RequestBody bodyRequest);



    //post used loyalty points
    @Multipart
    @POST("loyalty/{ID}")
    public Call<UserData> SetMinusOfPoints(@Path("ID") String id, @Part("used_points") RequestBody bodyRequest);



    //post shopping lists
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserData> AddToShoppingListServer(@Path("ID") String id, @Part("shopping_lists") RequestBody bodyRequest);




    //remove promo codes from user
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserData> RemoveCodeFromUser(@Path("ID") int id, @Part("del_promo_codes") RequestBody bodyRequest);





    //remove shopping lists
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserData> RemoveFromShoppingListServer(@Path("ID") String id, @Part("del_shopping_lists") RequestBody bodyRequest);

    //remove Fav Super markets
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserDataResponse> RemoveFavouriteFromServer(@Path("ID") String id, @Part("del_fav_markets") RequestBody bodyRequest);

    //get Fav Super markets
    @GET("user/meta/{ID}")
    public Call<UserDataResponse> getFav_Markets(@Path("ID") String id);



    //get shopping lists
    @GET("user/meta/{ID}")
    public Call<UserDataResponse> getShoppingLists(@Path("ID") String id,@Query("status") String status);

    //get promo codes
    @GET("user/meta/{ID}")
    public Call<UserDataResponse> getPromoCodes(@Path("ID") int id);

    //post Fav Super markets
    @Multipart
    @POST("user/meta/{ID}")
    public Call<UserDataResponse> SetFavouriteToServer(@Path("ID") int id,@Part("fav_markets") int bodyRequest);



    //post the request created to admin api
    @FormUrlEncoded
    @POST("registervendordata")
    public Call<ResponseModelRequest> SendRequestToAdmin(@Field("vendor_name") String vendor_name, @Field("store_name") String store_name, @Field("business") String business, @Field("address") String address, @Field("phone_1") String phone_1, @Field("phone_2") String phone_2, @Field("email") String email, @Field("note") String note);




    //Check user token on server
    @GET("user/validateToken")
    public Call<ValidateTokenResponse> validateToken();




    /**
     * Sends the given string as the version query to GET version and parses the reply as
     * VersionModel; a null Version drops the query and requests the bare path. It is separate from
     * checkVersion, which reads areas/getSetting with no parameters and returns an
     * Observable<VersionCheck> rather than a Call, so the two are consumed differently.
     */
    @GET("version")
    public Call<VersionModel> GetCurrentVersion(@Query("version") String Version);


    //register notification token
    @FormUrlEncoded
    @POST("registertoken")
    public Call<NotificationRegResponse> SetRegisterValue(@Field("user_id") int user_id, @Field("token") String token);


    //post order rating
    @FormUrlEncoded
    @POST("reviews/order_reviews/{ID}")
    public Call<RatingViewMainResponse> orderRating(@Path("ID") int vendor,@Field("order_packaging") String order_packaging,@Field("value_for_price") String value_for_price,@Field("delivery_time") String delivery_time,@Field("food_quality") String food_quality, @Field("order_packaging_comment") String order_packaging_comment,@Field("value_for_price_comment") String value_for_price_comment,@Field("delivery_time_comment") String delivery_time_comment,@Field("food_quality_comment") String food_quality_comment,@Field("order_comment") String order_comment,@Field("order_id") String order_id,@Field("customer") String customer,@Field("time") String time,@Field("date") String date);



    //post the user's rating of shop
    @FormUrlEncoded
    @POST("reviews/store_reviews/{ID}")
    public Call<RatingViewMainResponse> SetRatingsOfShopOfUser(@Path("ID") int vendor,@Field("rate") int rate,@Field("time") String time,@Field("desc") String desc,@Field("date") String date, @Field("customer") int customer);



    //get the Ratings of shop
    @GET("reviews/order_reviews/{ID}")
    public Call<RatingViewMainResponse> getRatingsOfShop(@Path("ID") int id);



    //get the Ratings of shop of user
    @GET("reviews/store_reviews/{ID}")
    public Call<RatingViewMainResponse> getRatingsOfShopOfUser(@Path("ID") int id,@Query("customer") int customer);


    //change order status
    @FormUrlEncoded
    @POST("setorderstatus")
    public Call<List<ResponseChangeStatus>> SetOrderChangeStatus(@Field("order_id") int order_id,@Field("status") String status,@Field("time") String time, @Field("customer_id") int customer_id);



    /**
     * Requests adv_banners with the user id as a string query value; a null id omits it.
     * updateViewed sends the same user id together with an adv id to update_viewed_adv and returns
     * the raw ResponseBody. Whoever reads that body must close it so the underlying OkHttp
     * connection is released.
     */
    @GET("adv_banners")
    public Call<AdvModel> checkBanners(@Query("user_id") String user_id);


    //register vendor player id
    @FormUrlEncoded
    @POST("registervendordata")
    public Call<NotificationRegResponse> registerVendor(@Field("vendorid") int vendorid, @Field("playerid") String playerid);



    //get  places with coordinates
    @GET("json")
    public Call<LocationAddressResult> GetLocationOfUser(@Query("language") String lang,@Query("latlng") String latlng,@Query("key") String key);




    //get distance between places
    @GET("json")
    public Observable<DistanceResponse> getDistance(@Query("origins") String loc1,@Query("destinations") String loc2,@Query("key") String key);


    //get areas
    @GET("areas/category")
    public Call<AreaResponse> getAreas(@Query("country") String country,@Query("city") String city,@Query("dist") String dist,@Query("lang") String lang,@Query("Latitude") String Latitude, @Query("long") String longitude);



    //get settings for version check
    @GET("areas/getSetting")
    public Observable<VersionCheck> checkVersion();



    //get supported areas
    @GET("areas/getareas")
    public Call<AreasModel> getSupportedAreas();



    //authenticate the payer data
    @PUT("order/{ID}/transaction/txn6")
    public Observable<StageFive> responseAuthPayerData(@Path("ID") String order_id, @Body AuthPayerBody pay);


    /**
     * Reads the supermarket path with only a destination query and parses it as
     * SuperMarketsResponse2. That is a different model from the model.data SuperMarketsResponse
     * returned by getSuperMarkets, getVendors, getFilterVendors and searchVendors, so the results
     * are not interchangeable. getSuperMarketCategories uses the nested
     * supermarket/{ID}/categories path instead.
     */
    @GET("supermarket")
    public Call<SuperMarketsResponse2> getSuperMarketsMap(@Query("destination") String destination);


    /**
     * Sends the same city, dist and cat query keys as getSuperMarkets and getVendors, but no page
     * or destination, so one request covers the whole reply. A null argument is dropped from the
     * query. Example: ("A", null, "3") requests vendors/storeChains?city=A&cat=3.
     */
    @GET("vendors/storeChains")
    public Call<ChainModelResponse> getMarketChains(@Query("city") String city,@Query("dist") String dist,@Query("cat") String cat);


    /**
     * Passes all four location values as plain strings with no formatting of its own, so
     * coordinates reach the server exactly as the caller built the string, only URL-encoded. Any
     * null value is left out of the query rather than sent empty.
     */
    @GET("ads/slideshow")
    public Call<SliderImageModelResponse> getSlideData(@Query("city") String city,@Query("dist") String dist,@Query("coordinates") String coordinates,@Query("country") String country);


    /**
     * Uploads a multipart body with a single part named file. Because the part is given as a
     * RequestBody with only a name, its Content-Disposition carries name="file" and no filename,
     * and its content type is whatever the RequestBody was created with. The Call<String> result
     * needs a converter on the Retrofit instance that can produce a String from the response body.
     */
    @Multipart
    @POST("media")
    public Call<String> SetImageToServer(@Part("file") RequestBody bodyRequest);



    //update user data
    @POST("customers/{ID}")
    public Call<UserData> updateUserData(@Path("ID") String id, @Body UserUpdateRequest user);


    //update user address
    @FormUrlEncoded
    @POST("customers/{ID}")
    public Call<ResponseBody> updateUserAddress(@Path("ID") String id, @Field("meta_data") ArrayList<String> addressList);


    //get user data
    @GET("customers/{ID}")
    public Call<CustomerData> getCustomerData(@Path("ID") String id);



    //Filter vendors
    @GET("vendors/filter")
    public Observable<SuperMarketsResponse> getFilterVendors(@Query("filterBy") String filterBy,@Query("page") int page,@Query("city") String city, @Query("dist") String dist, @Query("destination") String destination);


    //notify admin about chat
    @GET("notification/notify_admin_chat")
    public Call<String> sendAdminNotification(@Query("id") int id,@Query("username") String username);


    //initiate payer authentication
    @PUT("order/{ID}/transaction/txn6")
    public Observable<InitAuthResponse> initiateAuth(@Path("ID")String order_id, @Body InitAuthBody initAuthBody);


    //authenticate the payer data
    @PUT("order/{ID}/transaction/txn6")
    public Observable<StageFive> authenticatePayer(@Path("ID") String order_id, @Body AuthPayerBody pay);


    //final payment step
    @PUT("order/{ID}/transaction/txn7")
    public Observable<PaymentResponse> finishPayment(@Path("ID") String order_id, @Body PaymentBody pay);

    //add value to wallet
    @FormUrlEncoded
    @POST("wallet/{ID}")
    public Call<WalletResponse> AddWalletValue(@Path("ID") int id, @Field("add_points") double value, @Field("performed_by") int performed_by, @Field("performed_via") String performed_via);



    //subtract value from wallet
    @FormUrlEncoded
    @POST("wallet/{ID}")
    public Call<WalletResponse> MinusWalletValue(@Path("ID") int id, @Field("used_points") double value, @Field("performed_by") int performed_by, @Field("performed_via") String performed_via);



    //get wallet rs
    @GET("wallet/{ID}")
    public Observable<WalletResponse> GetWalletValue(@Path("ID") int id);


    //get wallet transactions
    @GET("wallet/wallet_transaction/{ID}")
    public Call<WalletTransModel> getWalletTrans(@Path("ID") int id);




    //get coupons by code
    @GET("coupons")
    public Call<List<RequestCreateCoupon>> GetCouponByCode(@Query("code") String code);


    //post new coupon
    @POST("coupons")
    public Call<RequestCreateCoupon> CreateNewCoupon(@Body RequestCreateCoupon coupon);


    //delete coupon
    @DELETE("coupons/{ID}")
    public Call<String> DeleteCopounFromAll(@Path("ID") int id);


    //create new session
    @POST("session")
    public Observable<CreateSessionResponse> createSession();

    //update payer details
    @PUT("session/{SessionID}")
    public Observable<UpdatePayerData> updatePayerData(@Path("SessionID") String sessionID, @Body PayerDataBody pay);

    //update session details
    @PUT("session/{SessionID}")
    public Observable<UpdateSessionWithOrder> updateSession(@Path("SessionID") String sessionID, @Body OrderBody pay);

    //get product variations
    @GET("products/{ID}/variations")
    public Call<List<VariationModel>> GetProductVariations(@Path("ID") String id,@Query("page") int page,@Query("per_page") int count);


    //Check for banner viewing
    @GET("update_viewed_adv")
    public Call<ResponseBody> updateViewed(@Query("user_id") String id,@Query("adv_id") String advid);


    //get filter parameters
    @GET("vendors/filter_attributes")
    public Call<FilterParamData> getFilterParams(@Query("lang") String language);



    //get query products from super markets
    @GET("product_query")
    public Call<SearchResponse> searchProducts(@Query("vendorId") int id,@Query("query") String query);



    //get all subcategories of product
    @GET("supermarket/{ID}/categories")
    public Call<CategoriesResponse> getSuperMarketCategories(@Path("ID") String id, @Query("lang") String language);

    //get supermarket status
    @GET("market_status/{ID}")
    public Call<SuperMarketsStatusResponse> getSuperMarketStatus(@Path("ID") String id);

    //search vendors
    @FormUrlEncoded
    @POST("searchVendors")
    public Call<SuperMarketsResponse> searchVendors(@Field("criteria") String criteria);


    //get loyalty points
    @GET("loyalty/{ID}")
    public Call<PointsMain> getLoyalityPoints(@Path("ID") String id);

}
