/*
 * Shows the signed-in user's orders as a paged list. onCreate sends a session without a loaded
 * user to AppScreen and otherwise registers for order replies. Every onResume clears the list and
 * asks for page 1, and scrolling to the end asks for paging_position. onOrderListReady appends
 * each page and advances paging_position until an empty page sets isLast. mIsLoading, shared by
 * the scroll listener and the reply handler, keeps a second request from starting while one is
 * pending. The login button runs FirebaseUI sign-in and sends the Firebase ID token to
 * requestUserData; once onUserDataReady fires, it asks for the orders.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.listener.IOrderListObserver;
import com.meltedor.android.userapp.model.listener.IOrderSubmitObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.adapter.OrderRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.utils.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersActivity extends AppCompatActivity implements IUserDataObserver , IOrderListObserver , IOrderSubmitObserver, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code used for login
     */
    private final static int RC_SIGN_IN = 123;
    /**
     * Loading overlay, shown whenever a request is sent and hidden when a non-null page arrives.
     */
    View general_loading;

    private OrderRecyclerViewAdapter mOrdersAdapter;
    /**
     * Holds every page received since the last reset; the adapter is handed the whole list after
     * each non-empty page.
     */
    ArrayList list_orders;
    ImageView loading_super;
    RecyclerView orderList;
    /**
     * Set by the first empty page and cleared in onResume; while it is set, scrolling sends no
     * request.
     */
    boolean isLast = false;

    boolean mIsLoading = false;
    /**
     * Next page to ask for. Trace: onResume asks for page 1, its reply moves this to 2, reaching
     * the end asks for page 2, and that reply moves it to 3.
     */
    int paging_position = 1;

    RequestOptions options = new RequestOptions()
            .centerCrop().transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Gates the extra request in onResume. onCreate clears it when a user is present, and
     * onUserDataReady clears it after sign-in.
     */
    boolean isFirstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        list_orders = new ArrayList();
        mOrdersAdapter = new OrderRecyclerViewAdapter(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.my_orders));
        ImageView backButton = findViewById(R.id.back);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.VISIBLE);
        loading_super = findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        orderList = findViewById(R.id.rv_market_list);
        orderList.setLayoutManager(layoutManager);
        orderList.setAdapter(mOrdersAdapter);

        // RecyclerView also calls onScrolled with zero deltas when the visible range changes after
        // a layout. A first page short enough to fit the screen can therefore trigger the next
        // request without the user scrolling.
        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mIsLoading) {

                    // List still loading
                } else {
                    Log.e("scrolls","true");
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    Log.e("requestList1","trueeee "+pastVisibleItems+ " "+visibleItemCount+" "+totalItemCount);
                    // True when the last item is on screen. Example: first visible position 7 with
                    // 3 rows visible and 10 items gives 10 >= 10, so page paging_position is
                    // requested.
                    if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                        if(isLast || mIsLoading) {
                            // Nothing more to load
                        }else {

                            Log.e("requestList","trueeee "+pastVisibleItems+ " "+visibleItemCount+" "+totalItemCount);
                            ModelController.getInstance().requestOrderList(paging_position);
                            general_loading.setVisibility(View.VISIBLE);
                            mIsLoading = true;
                        }
                    }
                }
            }


        });

        // Without a loaded user no orders are requested: the overlay is hidden, AppScreen opens
        // and this activity finishes.
        if(ModelController.getInstance().getModel().getUser() == null){
            general_loading.setVisibility(View.GONE);
            Intent intent = new Intent( this , AppScreen.class);
            startActivity(intent);
            finish();
        }else{
            Log.e("requestList","trueeee1");
            // Registered before onResume sends the first request, so no reply is lost.
            ModelController.getInstance().attachToOrderListObservers(this);
            isFirstTime = false;
            general_loading.setVisibility(View.VISIBLE);
            findViewById(R.id.login_container).setVisibility(View.GONE);
        }

        // The user-data observer is re-registered before sign-in opens, so the reply to
        // requestUserData in getTokenAndAuthenticate reaches onUserDataReady.
        findViewById(R.id.login_is).setOnClickListener(v -> {
            ModelController.getInstance().detachFromUserDataObservers(this);
            ModelController.getInstance().attachToUserDataObservers(this);
            openAuthenticationDialog();
        });
    }

    /** The order-list observer attached in onCreate is detached with the window. */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ModelController.getInstance().detachFromOrderListObservers(this);
    }

    @Override
    protected void onDestroy() {
        ModelController.getInstance().detachFromUserDataObservers(this);
        super.onDestroy();
    }

    @Override
    public void onOrderListReady(List<OrderResponse> orders) {
        // Advanced before the null check and stepped back for a null reply, so the same page is
        // asked for again. Example: page 1 returns null, the counter goes from 1 to 2 and back to
        // 1, and page 1 is requested once more.
        paging_position += 1;

        Log.e("position",paging_position+"s");
        if(orders != null) {
            general_loading.setVisibility(View.GONE);
            // An empty page marks the end of the list. The empty message shows only when nothing
            // was loaded at all. With isLast set, scrolling sends no further request.
            if (orders.size() == 0) {
                this.isLast = true;
                if(list_orders.size() == 0 ){
                    TextView textView = findViewById(R.id.empty_text);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("\u0644\u0627 \u062a\u0648\u062c\u062f \u0637\u0644\u0628\u0627\u062a \u0633\u0627\u0628\u0642\u0647");
                }
                mIsLoading = false;
                // Layout was suppressed in onResume. It is re-enabled on this early return as well
                // as on the normal path below.
                orderList.suppressLayout(false);
                return;
            } else {
                findViewById(R.id.empty_text).setVisibility(View.GONE);
                list_orders.addAll(orders);

                mOrdersAdapter.setOrderList(list_orders);
        }
        }else{
            paging_position -= 1;
            ModelController.getInstance().requestOrderList(paging_position);
        }


        mIsLoading = false;
        orderList.suppressLayout(false);
    }

    @Override
    public void onRefresh() {

        this.paging_position = 1;
        this.list_orders.clear();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("checkOnResume","checkCheckCheck");
        list_orders.clear();
        paging_position = 1;
        isLast = false;
        mIsLoading = true;

        general_loading.setVisibility(View.VISIBLE);

        Log.e("requestList","trueeee2");
        ModelController.getInstance().requestOrderList(1);
        // Layout stays suppressed while the first page loads and is re-enabled in
        // onOrderListReady.
        orderList.suppressLayout(true);
        // Runs only while isFirstTime is still true and a user exists; paging_position is 1 at
        // this point.
        if (ModelController.getInstance().getModel().getUser() != null && isFirstTime) {
            Log.e("requestList","trueeee3");
                ModelController.getInstance().requestOrderList(paging_position);
                isFirstTime = false;
                general_loading.setVisibility(View.VISIBLE);
                findViewById(R.id.login_container).setVisibility(View.GONE);
        }
    }

    /**
     * Returns silently when offline or when Firebase has no signed-in user. If the model already
     * has a user, it starts an intent for ProfileFragment instead of requesting user data.
     */
    private void getTokenAndAuthenticate(){
        if(!Network.isConnected(this)){
            return;
        }
        if(ModelController.getInstance().getModel().getUser() != null){
            Intent intent = new Intent( this , ProfileFragment.class);
            startActivity(intent);
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null){
            return;
        }
        // Passing true forces a fresh ID token from Firebase instead of a cached one. The listener
        // runs asynchronously, and a failed task is ignored.
        user.getIdToken(true)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        authenticateUser(idToken);
                    }
                });
    }

    private void authenticateUser(String token){
        ModelController.getInstance().requestUserData(token);
    }

    @Override
    public void onUserDataReady() {
        ModelController.getInstance().detachFromUserDataObservers(this);
        Log.e("requestList","trueeee4");
            ModelController.getInstance().requestOrderList(paging_position);
            isFirstTime = false;
            general_loading.setVisibility(View.VISIBLE);
            findViewById(R.id.login_container).setVisibility(View.GONE);


    }

    /**
     * Only the sign-in request code is handled. Any result other than RESULT_OK is just logged,
     * and success moves on to fetching the ID token.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            // Handle login response
            Log.e("DATATA","ERRROR"+response);
            if (resultCode == RESULT_OK) {

                getTokenAndAuthenticate();


            } else {
                Log.e("DATATA","ERRROR"+response);
            }
        }
    }

    /**
     * Offers Google, Facebook and phone sign-in with Smart Lock off; the result comes back to
     * onActivityResult under RC_SIGN_IN.
     */
    private void openAuthenticationDialog() {

        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build());

// Create and launch sign-in intent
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

    @Override
    public void onOrderSubmitStatus(boolean success) {

        Log.e("requestList","trueeee5");
        ModelController.getInstance().requestOrderList(1);

    }


}
