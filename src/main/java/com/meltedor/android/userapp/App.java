package com.meltedor.android.userapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.listener.IProductListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: process-wide state the screens share through static fields, a plain alert
 * helper, and the start-up (stored credentials, the referral link the app was opened with).
 */
public class App extends Application {

    // Selected store
    public static SuperMarket SelectedSuperMarket;
    public static String CLICKED_SHOP = "";
    public static int CLICKED_SHOP_ID;
    public static String CurrentMarketLogo = "";
    public static String CurrentShopShipping = "";
    public static boolean accept_coupons;
    public static String selected_shop_locale;
    public static IProductListListener listener;
    public static SuperMarketsResponseMain mainData;
    public static Boolean isChainOpen;
    public static List<Integer> AllIdsShop = new ArrayList<>();
    public static List<String> AllNamesShop = new ArrayList<>();

    // Addresses and location
    public static AddressModel defaultAddress = new AddressModel();
    public static AddressModel tempAddress;
    public static AddressModel addressModel;
    /** "checkout", "cart", "main" or "profile": where the address screens return to. */
    public static String addressContext = "";
    public static boolean editAddress;
    public static String address_order = "";
    public static String city_order = "";
    public static String state_order = "";
    public static double newLat;
    public static double newLong;
    public static boolean locationEnabled;
    public static String selectedCity;
    public static String selectedArea;
    public static int selected_cat;
    public static String selected_cat_Name = "";
    public static String string_of_category = "";

    // Order flow
    /** "true" while a text/voice quick order is being placed, else "false". */
    public static String isQuickOrder = "false";
    public static String order_text_global = "";
    public static OrderResponse order_global;
    public static OrderResponse orderResponse;
    public static String useCoupon = "";
    public static String promocode_order = "";
    public static String variation_txt = "";
    public static boolean isGettingVariations;
    public static String DeliveryType = "";
    public static String orderDuration = "";
    public static int isAtm;
    public static int isWalletTotal;
    public static double wallet;
    /** Id of the placeholder product a quick order is placed with; -1 when there is none. */
    public static int item_is_empty_id = -1;
    public static boolean isSuperBeHub;
    public static String bankTransactionId = "";
    public static String bankTransactionOrderId = "";
    public static Bitmap image;

    // Notifications, links and gates
    /** "yes" when the app was opened from a push notification. */
    public static String isFcm = "no";
    /** The referral link (with a "user_id" query parameter) the app was opened with, or null. */
    public static PendingDynamicLinkData has_promocode;
    public static int applicationClosed;
    public static String applicationClosedMessage;
    public static String applicationClosedImage;
    public static Context contextValue;

    @Override
    public void onCreate() {
        super.onCreate();
        ModelController.getInstance().initLocalCredential(getSharedPreferences("meltedor", MODE_PRIVATE));
        // The launcher screen's Intent carries the link the app was opened with.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof AppScreen) {
                    FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                            .addOnSuccessListener(data -> {
                                if (data != null && data.getLink() != null
                                        && data.getLink().getQueryParameter("user_id") != null) {
                                    has_promocode = data;
                                }
                            });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Shows a dialog with a title, a message and one button that closes it.
     */
    public static void showAlert(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
