/*
 * Acts as the app's home screen. It shows the saved location, builds the side drawer, checks a
 * remote endpoint for closed-app and update notices, and fills a three-column grid of
 * supported-area categories once the grid has been measured. Tapping a category writes the city,
 * area and category into static fields on App and opens MainActivity. Signing in from the drawer
 * goes through FirebaseUI and ModelController.requestUserData, and the result comes back to
 * onUserDataReady. That method fills the drawer header, loads banners, may offer a first-order
 * coupon and picks the default address. Between onResume and onPause the fragment is also a
 * single-market observer, so a banner's store result opens that store's screen.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.chat.Chat;
import com.meltedor.android.userapp.model.AdvBanners;
import com.meltedor.android.userapp.model.AdvModel;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.data.Area;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.display_value_item;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.activity.ActivityOfWallet;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.ContactUs;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.OrdersActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.MapBrowserActivity;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChooseLocation;
import com.meltedor.android.userapp.ui.adapter.AllCategoriesOutsideAdapter;
import com.meltedor.android.userapp.ui.adapter.BannersAdapter;
import com.meltedor.android.userapp.ui.adapter.CitySpinnerAdapter;
import com.meltedor.android.userapp.ui.adapter.StateSpinnerAdapter;
import com.meltedor.android.userapp.ui.listener.listen_outside_category;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.utils.Network;
import com.meltedor.android.userapp.webservice.Constant;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.security.SecureRandom;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;

/**
 * Implements three callbacks: IUserDataObserver, delivered after a sign-in request;
 * listen_outside_category, called by the category grid adapter; and ISingleMarketObserver,
 * delivered when a market is looked up by id.
 */
public class AreaSelectorFragment extends Fragment implements IUserDataObserver, listen_outside_category, ISingleMarketObserver {
    /**
     * Request code passed to startActivityForResult for the FirebaseUI sign-in screen.
     * onActivityResult matches on it.
     */
    private static final int RC_SIGN_IN = 123;
    /**
     * Alphabet for getRandomString: ten digits and 26 lowercase letters, 36 symbols in all. A
     * 12-character draw therefore has 36^12 possible values.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    ModelController modelController;
    private TextView letsGo, address_txt;
    NavigationView navigationView;
    private ViewPager viewPager;
    private TextView notNow;
    DrawerLayout drawer;
    View rootView;
    private StateSpinnerAdapter stateAdapter;
    private CitySpinnerAdapter citySpinnerAdapter;
    private int badgeCount = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These six fields are filled from the "UserLocation" preferences by getSharedLocation, with
     * "" as the default for each. listen_outside_category joins the English and Arabic halves as
     * "En-Ar", so with nothing saved App.selectedCity becomes just "-".
     */
    String cityAr = "";
    String cityEn = "";
    String distAr = "";
    String distEn = "";
    String lat = "";
    String _long = "";
    /**
     * Holds the wallet request subscriptions from getUserWallet. The logout branch clears it,
     * which disposes any request still pending.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Written only by getTokenAndAuthenticate, as a side effect of its null check on the model
     * user.
     */
    private UserData user;

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static AreaSelectorFragment newInstance() {
        return new AreaSelectorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // address_txt must be found before getSharedLocation runs, because that method sets its
        // text and click listener. initToolBarAnNavMenu in turn needs rootView to be inflated.
        rootView = inflater.inflate(R.layout.area_selector_drawer, container, false);
        viewPager = rootView.findViewById(R.id.viewPager);
        letsGo = rootView.findViewById(R.id.letsGo);
        // Resets the selected category name each time the view is rebuilt, so a value from an
        // earlier visit does not carry over.
        App.selected_cat_Name = "";

        address_txt = rootView.findViewById(R.id.address_txt);

        notNow = rootView.findViewById(R.id.not_now);
        getSharedLocation();
        initToolBarAnNavMenu();

        // The state spinner's adapter is built over this list, which is empty here. Nothing in
        // this method adds states to it.
        ArrayList<Area> areas = new ArrayList<>();

        rootView.findViewById(R.id.allcategories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "all categories" button behaves exactly like tapping grid item 0.
                listen_outside_category(0);
            }
        });
        // states Spinner
        Spinner spinner = rootView.findViewById(R.id.spinner_state);
        stateAdapter = new StateSpinnerAdapter(getContext(), R.layout.spinner_item_is, areas);
        stateAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(stateAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position back to its Area through the adapter. onAreaSelected
                // then rebuilds the city spinner from that area's sub-areas.
                Area singleArea = stateAdapter.getItemData(position);
                onAreaSelected(singleArea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Open the map browser
        rootView.findViewById(R.id.imageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), MapBrowserActivity.class));
            }
        });

//==================Check if the app is closed or needs to be updated==============================\\

        ServiceGenerator.newService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/").checkVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(check -> {
                    // The whole success handler is wrapped in this try, so a null data object or
                    // an unparsable version string is logged and every later step is skipped.
                    try {
                        // The closed-app fields are copied into App statics only when the server
                        // sends an appClosed value. When it is absent, the App fields keep
                        // whatever they held before.
                        if (check.getData().getAppClosed() != null) {
                            App.applicationClosed = check.getData().getAppClosed();
                            App.applicationClosedMessage = check.getData().getApp_closed_message();
                            App.applicationClosedImage = check.getData().getApp_closed_image_url();
                            // A value of 1 shows the closed overlay. Its image loads through
                            // Glide, with the same drawable used as placeholder and on error. The
                            // closeDialog1 button is shown and closeDialog hidden; tapping
                            // closeDialog1 hides only the overlay.
                            if (App.applicationClosed == 1) {
                                ImageView appCloseImage = rootView.findViewById(R.id.appCloseImage);
                                RequestBuilder<Bitmap> fff = Glide.with(this).asBitmap().placeholder(R.drawable.super_be_png).error(R.drawable.super_be_png);
                                fff.load(App.applicationClosedImage).into(appCloseImage);
                                rootView.findViewById(R.id.applicationClosedDialog1).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.appCloseMessage)).setText(App.applicationClosedMessage);
                                rootView.findViewById(R.id.closeDialog1).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.closeDialog).setVisibility(View.GONE);
                                rootView.findViewById(R.id.closeDialog1).setOnClickListener(
                                        v -> rootView.findViewById(R.id.applicationClosedDialog1).setVisibility(View.GONE));
                            }
                        }
                        // Both versions are compared as doubles. The local one comes from the
                        // "version" preference, or Constant.APP_VERSION when that preference is
                        // unset. For example, a remote "2.1" against a local "2.0" gives 2.1 >
                        // 2.0, so the update dialog appears.
                        if (Double.parseDouble(check.getData().getAndroid_version()) >
                                Double.parseDouble(requireActivity().getSharedPreferences("meltedor", MODE_PRIVATE).getString("version", Constant.APP_VERSION))) {
                            rootView.findViewById(R.id.update_dialog).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.textView26).setOnClickListener(v ->
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_ANDROID_PACKAGE_NAME"))));
                            // When the version flag is true, the "not now" button is hidden and
                            // the dialog cannot be dismissed from here. Otherwise that button
                            // simply hides the dialog.
                            if (check.getData().getVersion_flag())
                                rootView.findViewById(R.id.no_update).setVisibility(View.GONE);
                            else {
                                rootView.findViewById(R.id.no_update).setOnClickListener(v -> {
                                    rootView.findViewById(R.id.update_dialog).setVisibility(View.GONE);
                                });
                            }


                        }
                    } catch (Exception e) {
                        // Logs failures from the try above. Network and stream errors go to the
                        // separate throwable consumer that follows.
                        Log.e("Update exception ", String.valueOf(e));
                    }
                }, throwable -> Log.e("Update exception ", String.valueOf(throwable)));


        // Grid cell height depends on the list's measured height, which only exists after layout,
        // so the work waits for the first global layout pass.
        RecyclerView orderList = rootView.findViewById(R.id.list);
        final ViewTreeObserver observer = orderList.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the grid is built once and not
                        // again on every later layout pass.
                        orderList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Each cell is a quarter of the list height minus 20 px. For a list
                        // measured at 1000 px, views = 250 and cat_view_height = 230.
                        int views = orderList.getMeasuredHeight() / 4;

                        int cat_view_height = views - 20;

                        // When supported areas have not been loaded, no grid is built and the user
                        // is sent to ChooseLocation instead.
                        if (ModelController.getInstance().getSupportedAreas() != null) {
                            AllCategoriesOutsideAdapter myCatg = new AllCategoriesOutsideAdapter(rootView.getContext(), ModelController.getInstance().getSupportedAreas().getData(), AreaSelectorFragment.this, cat_view_height);
                            // Three columns; together with the quarter-height rows above, about
                            // twelve cells fit on one screen.
                            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 3);
                            orderList.setLayoutManager(mGridLayoutManager);
                            orderList.setAdapter(myCatg);

                            orderList.setAdapter(myCatg);
                        } else {
                            Intent z = new Intent(getActivity(), ChooseLocation.class);
                            startActivity(z);
                        }

                    }
                });

        return rootView;
    }


    /**
     * Collects the display string of each sub-area, in order, and rebuilds the city spinner with a
     * fresh adapter. It uses getView(), which is set only after onCreateView has returned; spinner
     * selection callbacks arrive after that point.
     */
    private void onAreaSelected(Area areas) {

        List<String> cities = new ArrayList();

        for (int i = 0; i < areas.getArea().size(); i++) {
            cities.add(areas.getArea().get(i).getDisplay());
        }
        // cities Spinner
        Spinner spinner = getView().findViewById(R.id.spinner_city);
        citySpinnerAdapter = new CitySpinnerAdapter(getContext(), R.layout.spinner_item_is, cities);
        citySpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(citySpinnerAdapter);
    }

    /**
     * position indexes ModelController's supported-area data, the same list that backs the grid,
     * so the grid and this lookup must stay in step. When the data is missing, detach then attach
     * rebuilds this fragment's view, which runs onCreateView again.
     */
    @Override
    public void listen_outside_category(int position) {

        if (ModelController.getInstance().getSupportedAreas() != null && ModelController.getInstance().getSupportedAreas().getData() != null) {

            String  NameOfCategory = ModelController.getInstance().getSupportedAreas().getData().get(position).getValue();
            App.selected_cat = position;
            Intent to_orderList = new Intent(getActivity(), MainActivity.class);
            // The statics are set before MainActivity starts. For example, cityEn "X" with cityAr
            // "Y" gives App.selectedCity "X-Y".
            App.selectedCity = cityEn + "-" + cityAr;
            App.selectedArea = distEn + "-" + distAr;
            App.selected_cat_Name = NameOfCategory;
            Log.e("checkS", App.selectedCity + " + " + App.selectedArea + " + " + NameOfCategory);

            // Logs a Selected_Category analytics event, with the category's value as its one
            // parameter.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            Bundle params = new Bundle();
            params.putString("Category_Name", NameOfCategory);
            mFirebaseAnalytics.logEvent("Selected_Category", params);

            getActivity().startActivity(to_orderList);
        } else {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }

    }

    /**
     * Wires the drawer toggle and the hamburger button, then installs the menu handler. The toggle
     * is given 0 for both accessibility string resources.
     */
    private void initToolBarAnNavMenu() {
        drawer = rootView.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                getActivity(), drawer, 0, 0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ImageView hamburger_menu = rootView.findViewById(R.id.menu);

        // The user is captured once, when the menu is built. The hamburger handler tests this
        // snapshot, not the user current at tap time.
        UserData user = ModelController.getInstance().getModel().getUser();

        hamburger_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In right-to-left layouts the drawer opens from the right, otherwise from the
                // left. Either way a signed-in user's wallet is refreshed.
                if (ViewCompat.getLayoutDirection(drawer) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    drawer.openDrawer(Gravity.RIGHT);
                    if (user != null)
                        getUserWallet();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                    if (user != null)
                        getUserWallet();
                }
            }
        });

        navigationView = rootView.findViewById(R.id.nav_view);
        // Offers nearby reads the stores the store list has loaded, which home has not.
        navigationView.getMenu().findItem(R.id.nav_offers_nearby).setVisible(false);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Every listed id returns true whether or not it opened anything. An id not listed
                // returns false.
                Log.e("valueis", "item_id :" + menuItem.getTitle());
                int id = menuItem.getItemId();
                switch (id) {
                    // Each gated item follows the same pattern: with no model user, a toast is
                    // shown and nothing opens.
                    case R.id.nav_shopping_list:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), ShoppingListFragment.class));
                        }
                        return true;
                    case R.id.nav_profile:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), ProfileFragment.class));
                        }
                        return true;
                    // This item doubles as login and logout; onResume and onUserDataReady set its
                    // title to match. With no user, the fragment first attaches as a user-data
                    // observer. It then reuses an existing Firebase session if there is one,
                    // otherwise opens the sign-in screen.
                    case R.id.nav_logout:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                            ModelController.getInstance().attachToUserDataObservers(AreaSelectorFragment.this);

                            if (currentUser != null) {
                                Log.e("hererrr", "not null");
                                getTokenAndAuthenticate();
                            } else {
                                Log.e("hererrr", "is null");
                                openAuthenticationDialog();
                            }
                        } else {
                            // Logout signs out of Firebase, resets the default address and clears
                            // the model user. It also disposes pending wallet calls before moving
                            // to AppScreen.
                            FirebaseAuth.getInstance().signOut();
                            App.defaultAddress = new AddressModel();
                            ModelController.getInstance().getModel().setUser(null);
                            Intent exit = new Intent(getActivity(), AppScreen.class);
                            compositeDisposable.clear();
                            startActivity(exit);
                        }
                        return true;
                    case R.id.nav_loyalty_points:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), PointsFragment.class));
                        }
                        return true;
                    case R.id.nav_favorite:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), Favourite_View.class));
                        }
                        return true;
                    case R.id.nav_chat:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), Chat.class));
                        }
                        return true;
                    case R.id.nav_my_orders:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(getActivity(), OrdersActivity.class));
                        }
                        return true;
                    // The wallet item is not gated here. onResume hides it when no user is
                    // present, so normally it is only reachable when signed in.
                    case R.id.nav_wallet:
                        startActivity(new Intent(getActivity(), ActivityOfWallet.class));
                        return true;
                    case R.id.nav_contact_us:
                        startActivity(new Intent(getActivity(), ContactUs.class));
                        return true;
                    // Shares a fixed text plus app link through the system chooser; no sign-in is
                    // needed.
                    case R.id.nav_share_on_social_media:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n نزل التطبيق من هنا : " + "http://share.example/app");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share Text!"));
                        return true;
                    case R.id.refer_a_friend:
                        if (ModelController.getInstance().getModel().getUser() == null) {
                            Toast.makeText(getActivity(), "عليك تسجيل الدخول أولا", Toast.LENGTH_LONG).show();
                        } else {
                            GenerateLink();
                        }
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds a long dynamic link that carries the current user's id as the user_id query
     * parameter, then shortens it and shares the short form. The user must be non-null; the only
     * caller is the gated refer_a_friend menu item.
     */
    void GenerateLink() {
        UserData user = ModelController.getInstance().getModel().getUser();
        Uri uri = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://links.example/?user_id=" + user.getId()))
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("Shop")
                                .setDescription("احصل على خصم 20 جنيه على اول طلب من المتجر")
                                .build())
                .buildDynamicLink().getUri();
        // The activity-scoped completion listener is removed when the activity stops, so no share
        // sheet opens after the user has left. A failure or cancel is only logged.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(uri)
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), task -> {
                    // Only a successful task reaches the share intent; an unsuccessful one falls
                    // through silently here and is reported by the failure listener.
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        Log.e("DATATARR", "GGt" + shortLink);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share PromoCode!"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("DATATARR", "GGt" + e.toString());
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.e("DATATARR", "GGthhh");
                    }
                });
    }

    /**
     * Offers Google, Facebook and phone sign-in with Smart Lock disabled. The result returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void openAuthenticationDialog() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build());

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers).setLogo(R.drawable.ic_super_be).setIsSmartLockEnabled(false).setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }

    /**
     * With no network it returns silently. If the model already has a user, it opens the profile
     * screen instead of signing in again.
     */
    private void getTokenAndAuthenticate() {
        if (!Network.isConnected(getActivity())) {
            return;
        }

        if ((user = ModelController.getInstance().getModel().getUser()) != null) {
            startActivity(new Intent(getActivity(), ProfileFragment.class));
            return;
        }
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {

            // Passing true forces a fresh ID token instead of a cached one. A failed task is
            // ignored, so the sign-in flow simply stops.
            currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        authenticateUser(idToken);
                    }
                }
            });
        }
    }

    private void authenticateUser(String authenticationToken) {
        // The backend answer arrives through onUserDataReady. That only works because the
        // logout/login branch attached this fragment as an observer before calling in here.
        ModelController.getInstance().requestUserData(authenticationToken);
    }

    /**
     * Two steps run in order. First a coupon is created through the v3 API: code "20off_" plus 12
     * random characters (e.g. "20off_k3x9a0pq7m2z"), amount 20, fixed_cart, one use, individual
     * use. Only a successful response goes on to attach that code to the current user through the
     * v2 API.
     */
    void setPromocode_to_user(String user_id) {
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        StoreAPIInterface SPI_V_2 = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        RequestCreateCoupon requst = new RequestCreateCoupon();
        requst.setCode("20off_" + getRandomString(12));
        requst.setAmount("20");
        requst.setUsage_limit(1);
        requst.setDiscount_type("fixed_cart");
        requst.setExclude_sale_items(false);
        requst.setIndividual_use(true);
        sapii.CreateNewCoupon(requst).enqueue(new Callback<RequestCreateCoupon>() {
            @Override
            public void onResponse(Call<RequestCreateCoupon> call, Response<RequestCreateCoupon> response) {
                if (!response.isSuccessful()) {
                    Log.e("ModelController", "Failed to create coupon: " + response.code());
                    return;
                }

                // The code is sent as a text/plain request body rather than as JSON.
                RequestBody code = RequestBody.create(MediaType.parse("text/plain"), requst.getCode());

                // The user is read when the response arrives, not when the call was started.
                UserData user = ModelController.getInstance().getModel().getUser();

                SPI_V_2.SetPromoCodeToUser(user.getId() + "", code).enqueue(new Callback<UserData>() {
                    @Override
                    public void onResponse(Call<UserData> call, Response<UserData> response) {
                        // This runs for any HTTP response, including error statuses. Saving the
                        // referrer id under "free_coupon" makes onUserDataReady skip the offer on
                        // later sign-ins. "promocode_free" keeps the generated code.
                        getActivity().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("free_coupon", user_id).apply();
                        getActivity().getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("promocode_free", requst.getCode()).apply();
                    }

                    @Override
                    public void onFailure(Call<UserData> call, Throwable t) {
                        Log.e("ModelController", "Failed to get super Markets Data", t);
                    }
                });
            }

            @Override
            public void onFailure(Call<RequestCreateCoupon> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Shows the promo dialog over the full window. txt labels the button. When markets is
     * non-empty it replaces the body text, and imageView, a drawable resource id, is drawn at the
     * text's start. Both the close button and the main button only dismiss the dialog.
     */
    private void setDialog(String markets, int imageView, String txt, String yes_or_new) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promocode);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // on cancel
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.btn_text)).setText(txt);
        if (!markets.equals("")) {
            ((TextView) dialog.findViewById(R.id.text)).setText(markets);
            ((TextView) dialog.findViewById(R.id.text)).setCompoundDrawablesRelativeWithIntrinsicBounds(imageView, 0, 0, 0);

        }
        dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // on cancel
                dialog.dismiss();

            }
        });
        // The window's current attributes are copied into a new params object and then changed to
        // fill the screen. Assigning them back with setAttributes applies the change.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
        layoutParams1.copyFrom(layoutParams);
        layoutParams1.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams1);

        dialog.show();

    }

    /**
     * Each character is drawn independently and uniformly from the 36 allowed ones using
     * SecureRandom. A size of 0 returns "".
     */
    private static String getRandomString(int sizeOfRandomString) {
        Random random = new SecureRandom();

        StringBuilder sb = new StringBuilder(sizeOfRandomString);

        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Paired with onResume, so a market lookup finishing while another screen is in front does not
     * open a store from here.
     */
    @Override
    public void onPause() {
        super.onPause();
        ModelController.getInstance().detachFromSingleMarketObservers(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A banner's store opens through onGetSingleMarketById, only while home is in front.
        ModelController.getInstance().attachToSingleMarketObservers(this);
        // A fresh action view is installed on each resume. getUserWallet later finds its loading
        // image and text inside this view.
        navigationView.getMenu().findItem(R.id.nav_wallet).setActionView(R.layout.action_view);

        UserData user = ModelController.getInstance().getModel().getUser();

        // Shows the model's cached wallet with two decimals in English digits plus the currency
        // string; 12.5 becomes "12.50". The wallet item is hidden when no user is present.
        if (user != null) {
            ((TextView) navigationView.getMenu().findItem(R.id.nav_wallet).getActionView().findViewById(R.id.text)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(String.valueOf(user.getWallet()))) + " " + getString(R.string.egp));
            navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(false);

        }
        NavigationView navView = rootView.findViewById(R.id.nav_view);
        final UserData user2 = ModelController.getInstance().getModel().getUser();

        View headerView = navView.getHeaderView(0);
        MenuItem nav_logout = navView.getMenu().findItem(R.id.nav_logout);
        ImageView profile_img = headerView.findViewById(R.id.imageView);
        TextView profile_name = headerView.findViewById(R.id.username);

        // Header rules: a null picture shows the avatar drawable. An empty or "null" picture
        // string is first handed to Glide, then the avatar is set. Otherwise the picture URL is
        // loaded.
        if (user2 != null) {
            if (user2.getProfilePicture() != null) {
                Glide.with(getActivity()).load(user2.getProfilePicture()).into(profile_img);
                profile_img.setVisibility(View.VISIBLE);
                if (user2.getProfilePicture().equals("") || user2.getProfilePicture().equals("null")) {
                    profile_img.setImageResource(R.drawable.avatar);
                }
            } else {
                profile_img.setImageResource(R.drawable.avatar);
                profile_img.setVisibility(View.VISIBLE);
            }
            nav_logout.setTitle(getString(R.string.logout));
            profile_name.setText(user2.getFirstName() + " " + user2.getLastName());
            // An empty first name replaces the "first last" text with a fixed placeholder name.
            if (user2.getFirstName().equals("")) {
                profile_name.setText("user name");
            }

        } else {
            nav_logout.setTitle(getString(R.string.login_is));
        }
    }

    @Override
    public void onUserDataReady() {
        // Detaching first makes this callback run once per attach; the next login attaches again
        // from the menu.
        ModelController.getInstance().detachFromUserDataObservers(this);
        NavigationView navView = rootView.findViewById(R.id.nav_view);
        final UserData user2 = ModelController.getInstance().getModel().getUser();
        if (user2 != null) {
            checkBanners(user2.getId().toString());
        }

        // The first-order offer runs only when no free coupon is stored yet, the user has no
        // orders, and the app was opened from a referral link. The referrer's id is taken from
        // that link's user_id query parameter.
        if (getActivity().getSharedPreferences("meltedor", Context.MODE_PRIVATE).getString("free_coupon", "").equals("") && user2.getOrdersCount() == 0 && App.has_promocode != null) {
            setDialog("", R.drawable.giftbox, "Try first order", "yes");
            setPromocode_to_user(App.has_promocode.getLink().getQueryParameter("user_id"));
        }
        View headerView = navView.getHeaderView(0);
        MenuItem nav_logout = navView.getMenu().findItem(R.id.nav_logout);
        ImageView profile_img = headerView.findViewById(R.id.imageView);
        TextView profile_name = headerView.findViewById(R.id.username);

        if (user2 != null) {
            if (user2.getProfilePicture() != null) {
                Glide.with(getActivity()).load(user2.getProfilePicture()).into(profile_img);
                profile_img.setVisibility(View.VISIBLE);
                if (user2.getProfilePicture().equals("")) {
                    profile_img.setImageResource(R.drawable.avatar);
                }
            } else {
                profile_img.setImageResource(R.drawable.avatar);
                profile_img.setVisibility(View.VISIBLE);
            }
            nav_logout.setTitle(getString(R.string.logout));
            profile_name.setText(user2.getFirstName() + " " + user2.getLastName());
            if (user2.getFirstName().equals("")) {
                profile_name.setText("user name");
            }
        }

        // Scans the user's metadata for every "user_addresses" entry. The first value of each is
        // parsed as a JSON array of address objects. The list is reset on each matching entry, so
        // the last match wins.
        List<AddressModel> allAddresses = new ArrayList<>();

        for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
            if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                allAddresses = new ArrayList<>();
                if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                    String decode = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                    Log.e("EncodeAddress1", decode);
                    try {
                        JSONArray jsonArray = new JSONArray(decode);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Every object must carry all eight fields. A missing one throws
                            // JSONException, which ends parsing of that array but keeps the
                            // entries already added.
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            AddressModel addressModel = new AddressModel();
                            addressModel.setCity(jsonObject.getString("city"));
                            addressModel.setCoordinates(jsonObject.getString("coordinates"));
                            addressModel.setStreet(jsonObject.getString("street"));
                            addressModel.setBuilding(jsonObject.getString("building"));
                            addressModel.setDist(jsonObject.getString("dist"));
                            addressModel.setFloor(jsonObject.getString("floor"));
                            addressModel.setFlat(jsonObject.getString("flat"));
                            addressModel.setSelected(jsonObject.getBoolean("selected"));
                            allAddresses.add(addressModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("checkJsonError", String.valueOf(e));
                    }
                }
            }
        }

        // With several addresses marked selected, the last one wins. With none marked,
        // App.defaultAddress keeps its previous value.
        for (int i = 0; i < allAddresses.size(); i++) {
            if (allAddresses.get(i).getSelected()) {
                App.defaultAddress = allAddresses.get(i);
            }
        }

        Toast.makeText(getActivity(), "تم تسجيل الدخول بنجاح", Toast.LENGTH_LONG).show();
    }

    /**
     * A successful sign-in leaves a current Firebase user in place, so getTokenAndAuthenticate can
     * fetch its token. A failure or cancel is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            Log.e("DATATA", "ERRROR" + response);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                getTokenAndAuthenticate();
            } else {
                // Sign in failed or was cancelled
                Log.e("DATATA", "ERRROR" + response);
            }
        }

    }

    /**
     * Also drops the user-data observation started from the menu, in case the sign-in never
     * finished before the fragment left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ModelController.getInstance().detachFromUserDataObservers(this);
    }

    /**
     * Shows the banner pager only when the call succeeds, status is 1 and the slideshow is
     * non-empty. The adapter gets the image URLs in slideshow order together with the whole
     * response body.
     */
    private void checkBanners(String user_id) {
        List<String> slider_imgs = new ArrayList<>();
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        sapii.checkBanners(user_id).enqueue(new Callback<AdvModel>() {
            @Override
            public void onResponse(Call<AdvModel> call, Response<AdvModel> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getStatus() == 1) {
                    if (response.body().getData().getSlideShow().size() > 0) {
                        rootView.findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
                        List<AdvBanners> banners = response.body().getData().getSlideShow();
                        for (int i = 0; i < response.body().getData().getSlideShow().size(); i++) {
                            slider_imgs.add(response.body().getData().getSlideShow().get(i).getImage_url());
                        }
                        viewPager.setAdapter(new BannersAdapter(getActivity(), slider_imgs, response.body()));
                    }
                }
            }

            @Override
            public void onFailure(Call<AdvModel> call, Throwable t) {
            }
        });


    }

    /**
     * Opens the market's screen in a new task, keyed by market id. It also stores the model's
     * dynamic market with the same id in App.SelectedSuperMarket. Detaching afterwards stops a
     * second lookup result from opening another screen until onResume attaches again.
     */
    @Override
    public void onGetSingleMarketById(SuperMarket market) {
        ModelController modelController = ModelController.getInstance();

        Intent supermarket_search = new Intent(getActivity(), MarketDataActivity.class);
        Bundle extra = new Bundle();

        extra.putString("Market_Name",market.getMarketName());

        supermarket_search.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
        supermarket_search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperMarket singleMarket = new SuperMarket();
        singleMarket = ModelController.getInstance().getModel().getSingleDynamicMarket(market.getId());
        startActivity(supermarket_search);


        App.SelectedSuperMarket = singleMarket;
        modelController.detachFromSingleMarketObservers(this);
    }

    /**
     * IdAdv must be a decimal integer, or Integer.parseInt throws before any request is made. The
     * product is fetched with status "publish" and opened with its store's id as the market id.
     */
    public void GotoProduct(String IdAdv) {
        StoreAPIInterface storeWC2Services = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        storeWC2Services.getProduct(Integer.parseInt(IdAdv), "publish").enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                Intent details = new Intent(getActivity(), ProductDetailsActivity.class);
                details.putExtra(DataExchangeParam.ARG_PRODUCT, response.body());
                details.putExtra(DataExchangeParam.ARG_MARKET_ID, response.body().getStore().getId());
                getActivity().startActivity(details);
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Reads six location values from the "UserLocation" preferences, each defaulting to "". The
     * label shows "cityAr - distAr", which is " - " when nothing has been saved.
     */
    private void getSharedLocation() {
        cityAr = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("cityAr", "");
        cityEn = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("cityEn", "");
        distAr = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("distAr", "");
        distEn = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("distEn", "");
        lat = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("latitude", "");
        _long = requireActivity().getSharedPreferences("UserLocation", MODE_PRIVATE).getString("longitude", "");

        address_txt.setText(cityAr + " - " + distAr);

        // Tapping the address opens ChangeLocation with the context extra "areaSelector", sets
        // App.addressContext, and finishes the host activity.
        address_txt.setOnClickListener(v -> {
            Intent i = new Intent(requireActivity(), ChangeLocation.class);
            i.putExtra("context", "areaSelector");
            App.addressContext = "main";
            startActivity(i);
            requireActivity().finish();
        });
    }

    /**
     * Shows an animated loader inside the wallet item, then fetches the balance on an IO thread
     * and handles the result on the main thread. Success writes the points with two decimals and
     * shows the item; both success and error hide the loader.
     */
    public void getUserWallet() {
        Log.e("checkDrawer", "opened");
        ImageView loading = navigationView.getMenu().findItem(R.id.nav_wallet).getActionView().findViewById(R.id.general_loading);
        Glide.with(this).asGif().load(R.drawable.waiting).into(loading);
        loading.setVisibility(View.VISIBLE);
        StoreAPIInterface storeAPI = ServiceGenerator.newService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");

        if (ModelController.getInstance().getModel().getUser() != null) {
            Observable<WalletResponse> userWallet = storeAPI.GetWalletValue(ModelController.getInstance().getModel().getUser().getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The subscription is added to compositeDisposable, so logging out disposes it.
            compositeDisposable.add(userWallet.subscribe(response -> {
                ((TextView) navigationView.getMenu().findItem(R.id.nav_wallet).getActionView().findViewById(R.id.text)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(response.getData().getWallet_points())) + " " + getString(R.string.egp));
                navigationView.getMenu().findItem(R.id.nav_wallet).setVisible(true);
                loading.setVisibility(View.GONE);
            }, throwable -> {
                Log.e("checkDrawer", String.valueOf(throwable));
                loading.setVisibility(View.GONE);
            }));
        }
    }
}
