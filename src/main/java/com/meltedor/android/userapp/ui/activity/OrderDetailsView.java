/*
 * Shows one order, taken from App.order_global, and lets the customer follow, rate, contact the
 * courier about and cancel it. onCreate first folds any extra delivery fee from the order metadata
 * into the model. It then maps the status string to a message and a row of progress ticks, and
 * fills prices, taxes, payment split, customer and shipper details. It also shows line items,
 * attached images or a voice note decoded from the customer note. Pull-to-refresh refetches the
 * order through ShowOrderData and repaints only the status views. The cancel button goes
 * CheckToCancelOrdr, then getEmptyProductOfMarket, then cancelFailed on any failure. All methods
 * share the model field, and onDestroy stops the handler loop, the countdown and the media player.
 */
package com.meltedor.android.userapp.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.chat.ChatDelivery;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderDetailsModel;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.ResponseChangeStatus;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.adapter.OrderDetailsAdapter;
import com.meltedor.android.userapp.ui.adapter.OrderImageRecyclerShowDetails;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as its own SwipeRefreshLayout listener in onCreate, so a pull gesture lands in
 * onRefresh.
 */
public class OrderDetailsView extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Status values are compared to model.getStatus() with equals, so matching is exact and
     * case-sensitive; a status not listed here leaves the status views as the layout draws them.
     */
    String ORDER_PENDING = "pending";
    String ORDER_ON_DELIVERY = "out-for-delivery";
    String ORDER_COMPLETED = "completed";
    String ORDER_PROCESSING = "processing";
    String ORDER_REJECTED = "rejected";
    String ORDER_CANCELLED = "cancelled";
    String ORDER_FAILED = "failed";
    private Runnable mTickExecutor = new Runnable() {
        public void run() {
            mHandler.postDelayed(mTickExecutor, 100);
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. It drives the once-a-second seek-bar loop, and onDestroy clears every callback on
     * it.
     */
    private Handler mHandler = new Handler();

    ImageView image_status,loading_super;
    TextView status, marketname, total, time;
    TextView orderCopoun, orderDlivery, cancel_btn,cash_money;
    RecyclerView recycler;
    List<OrderDetailsModel> list_items;
    RelativeLayout cartItemsCLick;

    LinearLayout taxes_container;
    TextView taxes;
    /**
     * The order on screen. It is read by nearly every method, adjusted in place by
     * checkOtherDelivery and replaced wholesale when ShowOrderData gets a non-null body.
     */
    OrderResponse model;
    OrderDetailsAdapter adapter;
    private CardView cartItemsContainer;
    String empty;
    /**
     * Static, so it keeps its value beyond this instance; it is set to true as soon as the user
     * confirms a cancel, before the server answers.
     */
    public static boolean cancelled;
    TextView textOrder;
    SuperMarket market;
    View general_loading;
    CardView captainData;
    SwipeRefreshLayout swipeLayout;
    CircleImageView captainImage;
    boolean seen = false;

    /**
     * Center-crops, rounds corners by 16 px and caches the transformed result on disk; here it is
     * applied only to the animated loading image.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    ConstraintLayout chatDelviery,callDelivery;
    TextView captainName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_view);

        callDelivery = findViewById(R.id.callDelivery);
        chatDelviery = findViewById(R.id.imageView18);
        captainName = findViewById(R.id.textView29);
        orderDlivery = findViewById(R.id.delivery);
        captainImage = findViewById(R.id.captainImage);
        orderCopoun = findViewById(R.id.copoun);
        swipeLayout = findViewById(R.id.swipe_layout_main);
        // Without this registration the pull gesture would spin but never reach onRefresh.
        swipeLayout.setOnRefreshListener(this);
        textOrder = findViewById(R.id.noteDetails);
        market = new SuperMarket();
        taxes = findViewById(R.id.taxes);
        taxes_container = findViewById(R.id.taxes_container);
        cash_money = findViewById(R.id.cash_money);
        empty = "00";
        cartItemsContainer = findViewById(R.id.cartItemsContainer);
        general_loading = findViewById(R.id.show_loading2);
        loading_super = findViewById(R.id.general_loading);
        // Loads the animated waiting drawable as a GIF so the loading overlay moves while data is
        // shown.
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        cartItemsCLick = findViewById(R.id.clickCart);

        captainData = findViewById(R.id.captainData);

        // Reads model when tapped, not when the listener is built, so after a refresh the chat
        // opens with the refreshed order id, passed as a string extra named orderId.
        chatDelviery.setOnClickListener(view -> {
            Intent intent = new Intent(this,ChatDelivery.class);
            intent.putExtra("orderId",model.getId().toString());
            startActivity(intent);
        });
        findViewById(R.id.play_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means nothing has been loaded yet (or the last load failed), so
                // the tap builds one; otherwise the tap only pauses or resumes the existing
                // player. The icon shows the pausing image while sound plays and the playing image
                // while it is stopped.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.playing, null));
                    } else {
                        ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pausing, null));
                        mediaPlayer.start();
                    }
                } else {
                    // voice_url is filled further down in onCreate, and only when the customer
                    // note carries a non-image media link.
                    playLastStoredAudioMusic(voice_url);
                    ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.pausing, null));
                }
            }
        });


        // Must already be set before this activity starts; every following line dereferences it
        // without a check.
        model = App.order_global;
        marketname = findViewById(R.id.market_name);
        cancel_btn = findViewById(R.id.cancel_btn);
        status = findViewById(R.id.status_text);
        image_status = findViewById(R.id.image_status);
        total = findViewById(R.id.id_order);
        time = findViewById(R.id.date);

        ImageView back = findViewById(R.id.back);
        // Guarded because the back view is looked up by id and may be absent from the inflated
        // layout.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        checkOtherDelivery();
        // App.order_text_global is also read with isEmpty further down, so it must be non-null
        // here.
        Log.e("getTextOr", App.order_text_global);
        ((TextView) findViewById(R.id.title)).setText("#" + model.getId());

        marketname.setText(model.getStore().getShop_name());
        orderDlivery.setText(model.getShippingTotal());
        orderCopoun.setText(model.getDiscountTotal());

        // Each later status lights more steps. Processing ticks "received" only. Pending also
        // greens that line, ticks "shop" and starts the timer. Out-for-delivery adds the shop line
        // and "delivery". Completed adds the delivery line and "done". Cancelled, rejected and
        // failed hide the whole progress row instead.
        if (model.getStatus().equals(ORDER_PROCESSING)) {
            status.setText("تم إستلام طلبك و نقوم بتأكيده مع " + model.getStore().getShop_name());
            image_status.setImageResource(R.drawable.check);
            ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
        } else if (model.getStatus().equals(ORDER_PENDING)) {
            status.setText("يتم الأن تحضير طلبك من خلال " + model.getStore().getShop_name());
            image_status.setImageResource(R.drawable.cooking);
            // orderTimer shows a countdown only if the metadata holds an accepted_time entry.
            orderTimer();
            image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
            ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
        } else if (model.getStatus().equals(ORDER_CANCELLED) || model.getStatus().equals(ORDER_REJECTED) || model.getStatus().equals(ORDER_FAILED)) {
            status.setText("تم إلغاء طلبك");
            image_status.setImageResource(R.drawable.closeorder);
            findViewById(R.id.container_verified).setVisibility(View.GONE);
        } else if (model.getStatus().equals(ORDER_ON_DELIVERY)) {
            status.setText("طلبك في الطريق إليك");
            orderTimer();
            image_status.setImageResource(R.drawable.deliveryboy);
            image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
            ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_shop_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_delivery)).setImageResource(R.drawable.verifi);
        } else if (model.getStatus().equals(ORDER_COMPLETED)) {
            status.setText("تم توصيل طلبك بنجاح");
            image_status.setImageResource(R.drawable.orderdone);
            image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
            ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_shop_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_delivery)).setImageResource(R.drawable.verifi);
            findViewById(R.id.verify_delivery_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
            ((ImageView) findViewById(R.id.verify_done)).setImageResource(R.drawable.verifi);
        }

        // The store id must parse as an int, or this throws. For this one store a 14% share of
        // (total minus shipping) is shown as taxes and added to the displayed total. Example:
        // total 105, shipping 15 gives taxes (105 − 15) × 0.14 = 12.60 and total 117.60.
        if (Integer.parseInt(model.getStore().getId()) == 5933) {
            double taxesvalue = (Double.parseDouble(model.getTotal()) - Double.parseDouble(model.getShippingTotal())) * .14;
            taxes_container.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps a dot decimal separator and Western digits whatever the device
            // locale, so the two-decimal text looks the same everywhere.
            taxes.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(String.valueOf(taxesvalue))));
            total.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(String.valueOf(Double.parseDouble(model.getTotal()) + taxesvalue))));
        } else {
            taxes_container.setVisibility(View.GONE);
            // For other stores the shown total is the order total plus the discount. Example:
            // total 90, discount 10 shows 100.00; both strings must parse as floats.
            Float total_price = (Float.parseFloat(model.getTotal()) + Float.parseFloat(model.getDiscountTotal()));
            total.setText(String.format(Locale.ENGLISH, "%.2f", total_price));
        }
        // Only the ISO "T" separator is swapped for a space; no time-zone conversion or
        // reformatting takes place.
        time.setText(model.getDateCreated().replace("T", " "  ));

        ///recycler here
        list_items = model.getLineItems();
        recycler = findViewById(R.id.rv_market_list);
        // The item list starts collapsed; tapping the cart row toggles it, turning the arrow to
        // 180 when open and 360 (same look as 0) when closed.
        recycler.setVisibility(View.GONE);
        recycler.setNestedScrollingEnabled(true);
        recycler.setHasFixedSize(true);
        cartItemsCLick = findViewById(R.id.clickCart);
        cartItemsCLick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recycler.getVisibility() == View.VISIBLE) {
                    recycler.setVisibility(View.GONE);
                    findViewById(R.id.arrow).setRotation(360);
                } else {
                    findViewById(R.id.arrow).setRotation(180);
                    recycler.setVisibility(View.VISIBLE);
                }
            }
        });
        // The bottom bar holding the cancel button appears only for processing orders, the same
        // status getEmptyProductOfMarket requires on the server before it cancels.
        if (model.getStatus().equals("processing")) {
            findViewById(R.id.container_bottom).setVisibility(View.VISIBLE);
        }
        // The button is disabled right after the confirm dialog opens; the dialog's negative
        // button or cancelFailed makes it clickable again.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckToCancelOrdr();
                cancel_btn.setClickable(false);
            }
        });
        // Starts the area selector on top without finishing this activity, so back returns here.
        findViewById(R.id.exit_btn).setOnClickListener(view -> startActivity(new Intent(OrderDetailsView.this, AreaSelectorActivity.class)));
        UserCart userCart = new UserCart(this);
        // the order note holds either plain text, image urls or a voice url
        if (!model.getCustomerNote().contains("-!-") && !model.getCustomerNote().startsWith("http")) {

            // Plain-text note: the note itself is shown and cash is marked as determined later. A
            // note that passes only one of the two tests (a link with no separator, or a separator
            // without a leading link) gets neither this branch nor the media branch below, and
            // falls to the line-item list.
            textOrder.setVisibility(View.VISIBLE);
            textOrder.setText(model.getCustomerNote());
            market.setID(Integer.valueOf(model.getStore().getId()));

            orderDlivery.setText(model.getShippingTotal());
            cash_money.setText("يحدد لاحقاً");
        }

        if (model.getCustomerNote().contains("-!-") && model.getCustomerNote().startsWith("http")) {
            // Only the first part decides between images and voice, by a plain substring test for
            // png or jpg. String.split drops trailing empty strings, so "A.jpg-!-B.jpg-!-" yields
            // two parts and a horizontal list, while three or more parts switch to a two-column
            // grid.
            String[] splittedMedia = model.getCustomerNote().split("-!-");
            if (splittedMedia[0].contains("png") || splittedMedia[0].contains("jpg")) {
                recycler.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = recycler.getLayoutParams();
                // LayoutParams height is in pixels, so the image strip is 400 px tall regardless
                // of screen density.
                params.height = 400;
                recycler.setLayoutParams(params);
                if (splittedMedia.length > 2){
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                    recycler.setLayoutManager(layoutManager);
                    OrderImageRecyclerShowDetails recyclerViewAdapterImageVoice2 = new OrderImageRecyclerShowDetails(splittedMedia, this, true, Glide.with(OrderDetailsView.this));
                    recycler.setAdapter(recyclerViewAdapterImageVoice2);
                }else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    recycler.setLayoutManager(layoutManager);
                    OrderImageRecyclerShowDetails recyclerViewAdapterImageVoice2 = new OrderImageRecyclerShowDetails(splittedMedia, this, true, Glide.with(OrderDetailsView.this));
                    recycler.setAdapter(recyclerViewAdapterImageVoice2);
                }

            } else {
                // A first part without png or jpg is treated as a voice link; it is only stored
                // here, and nothing plays until the play button is tapped.
                recycler.setVisibility(View.GONE);
                voice_url = splittedMedia[0];
                findViewById(R.id.voice_container).setVisibility(View.VISIBLE);
            }
        } else {
            // A single line priced exactly 0 is treated as having no items to list, so the list
            // stays hidden; the price string must parse as a float.
            if (list_items.size() == 1 && Float.parseFloat(list_items.get(0).getPrice()) == 0)
                recycler.setVisibility(View.GONE);
            else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recycler.setLayoutManager(layoutManager);
                adapter = new OrderDetailsAdapter(this, list_items);
                recycler.setAdapter(adapter);}
        }

        // The overlay is hidden once the local data is drawn; checkIfHas and later calls finish
        // asynchronously after this.
        general_loading.setVisibility(View.GONE);
        checkIfHas();

        // Later metadata entries overwrite earlier ones with the same key. The courier card is
        // shown only when a shipper phone is non-empty and the order is not completed.
        for (int i = 0; i < model.getMeta_data().size(); i++) {
            if (model.getMeta_data().get(i).getKey().equals("shipper_phone")) {
                shipperPhone = model.getMeta_data().get(i).getValue();
                Log.e("shipperPhone",shipperPhone);
                if (!shipperPhone.isEmpty() && !model.getStatus().equals(ORDER_COMPLETED)){
                    captainData.setVisibility(View.VISIBLE);
                }
            }
            if (model.getMeta_data().get(i).getKey().equals("shipper_name")) {
                shipperName = model.getMeta_data().get(i).getValue();
                captainName.setText(shipperName);
            }
            if (model.getMeta_data().get(i).getKey().equals("shipper_id")) {
                shipperId= model.getMeta_data().get(i).getValue();
            }
            // Loaded as a bitmap straight from the metadata value, with no placeholder.
            if (model.getMeta_data().get(i).getKey().equals("shipper_image")) {
                Glide.with(this).asBitmap().load(model.getMeta_data().get(i).getValue()).into(captainImage);
            }
        }
        // Reads the field when tapped, so an order without shipper_phone opens the dialer with an
        // empty number.
        callDelivery.setOnClickListener(view -> openCall(shipperPhone));

        // The payment blocks run in sequence and later ones overwrite cash_money. For example,
        // "VISA_wallet" passes the wallet block and then the VISA_wallet branch, which resets cash
        // to "00.00". All tests are case-sensitive.
        if (model.getPaymentMethod().contains("COD")) {
            if (Integer.parseInt(model.getStore().getId()) == 5933) {
                // Same tax share as above, added to the cash due. Example: total 105, shipping 15
                // shows 117.60 followed by the currency string.
                double taxesvalue = (Double.parseDouble(model.getTotal()) - Double.parseDouble(model.getShippingTotal())) * .14;
                ((TextView) findViewById(R.id.cash_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal()) + taxesvalue) + " " + getString(R.string.pricess));
                ((TextView) findViewById(R.id.cash_money)).setTypeface(null, Typeface.BOLD);
            }else {
                ((TextView) findViewById(R.id.cash_money)).setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.cash_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal())) + " " + getString(R.string.pricess));
            }
        }

        if (model.getPaymentMethod().contains("wallet")) {
            // The wallet part comes from the wallet_amount metadata, or 0 if absent; cash is the
            // rest. Example: total 100, wallet 30 shows wallet 30.00 and cash 70.00, plus the tax
            // share for the taxed store.
            double v = meta_dataValuePromo();
            ((TextView) findViewById(R.id.wallet_money)).setText(String.format(Locale.ENGLISH, "%.2f", v) + " " + getString(R.string.pricess));
            ((TextView) findViewById(R.id.wallet_money)).setTypeface(null, Typeface.BOLD);
            if (Integer.parseInt(model.getStore().getId()) == 5933) {
                double taxesvalue = (Double.parseDouble(model.getTotal()) - Double.parseDouble(model.getShippingTotal())) * .14;
                ((TextView) findViewById(R.id.cash_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal()) - v + taxesvalue) + " " + getString(R.string.pricess));
                ((TextView) findViewById(R.id.cash_money)).setTypeface(null,Typeface.BOLD);
            }else {
                ((TextView) findViewById(R.id.cash_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal()) - v ) + " " + getString(R.string.pricess));
            }
            ((TextView) findViewById(R.id.cash_money)).setTypeface(null, Typeface.BOLD);
        }

        // VISA must match exactly and puts the whole total on the card line. The ATM branch after
        // it matches by substring and puts the whole total on the ATM line before any wallet
        // split.
        if (model.getPaymentMethod().equals("VISA")) {
            ((TextView) findViewById(R.id.visa_money)).setText(String.format(Locale.ENGLISH, "%.2f",Double.parseDouble(model.getTotal())));
            ((TextView) findViewById(R.id.cash_money)).setText("00.00");
        } else if (model.getPaymentMethod().equals("VISA_wallet")) {
            // Card pays what the wallet does not cover. Example: total 100, wallet 30 gives wallet
            // 30.00 and card 70.00.
            double v = meta_dataValuePromo();
            ((TextView) findViewById(R.id.wallet_money)).setText(String.format(Locale.ENGLISH, "%.2f", v) + " " + getString(R.string.pricess));
            ((TextView) findViewById(R.id.visa_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal()) - v) + " " + getString(R.string.pricess));
            ((TextView) findViewById(R.id.cash_money)).setText("00.00");
        } else if (model.getPaymentMethod().contains("ATM")) {
            ((TextView) findViewById(R.id.atm_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal())));
            // An ATM method that also mentions wallet replaces the full ATM amount with total
            // minus wallet_amount.
            if (model.getPaymentMethod().contains("wallet")) {
                double v = meta_dataValuePromo();
                ((TextView) findViewById(R.id.wallet_money)).setText(String.format(Locale.ENGLISH, "%.2f", v) + " " + getString(R.string.pricess));
                ((TextView) findViewById(R.id.atm_money)).setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(model.getTotal()) - v) + " " + getString(R.string.pricess));
            }
            // A non-empty global order text replaces whatever cash text the earlier blocks wrote.
            if (!App.order_text_global.isEmpty()){
                ((TextView) findViewById(R.id.cash_money)).setText("يحدد لاحقاً");
            }
        }

        ((TextView) findViewById(R.id.client_name)).setText(model.getBilling().getFirstName());
        ((TextView) findViewById(R.id.client_area)).setText(model.getBilling().getCity() + " - " + model.getBilling().getState() + " - " + model.getBilling().getAddress1());
        ((TextView) findViewById(R.id.client_mobile)).setText(getString(R.string.phone_no) + " " + model.getBilling().getPhone());
    }

    /**
     * Empty-string defaults keep later reads and string joins from meeting null when the metadata
     * lacks a key.
     */
    String voice_url = "";
    String shipperId = "";
    String shipperPhone = "";
    String shipperName = "";

    /**
     * Shows the voice panel and reads the clip length from the link's metadata without starting
     * playback. The duration must be present and numeric, or parseInt throws.
     */
    private void StartDoneVoice(String strUrl) {

        seen = true;
        findViewById(R.id.voice_container).setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(strUrl);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(OrderDetailsView.this, uri);
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The length is formatted as the minute and second fields of a Date that many ms after the
        // epoch. For example, 95000 ms shows 01:35.
        int millSecond = Integer.parseInt(durationStr);
        ((TextView) findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%1$tM:%1$tS", new Date((long) millSecond)));
        ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.playing, null));
    }


    /**
     * Null until the first play tap; it is set back to null after a failed load and in onDestroy,
     * and the play handler relies on that null to choose between building and toggling.
     */
    MediaPlayer mediaPlayer;
    /**
     * At most one countdown runs; orderTimer cancels the previous one before starting another.
     */
    CountDownTimer orderCountDown;

    @Override
    protected void onDestroy() {
        // Clearing the handler first stops the repeating seek-bar runnable, so it never polls a
        // released player.
        mHandler.removeCallbacksAndMessages(null);
        if (orderCountDown != null) orderCountDown.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * prepare() is synchronous, so this returns only once the source is ready to play or has
     * failed.
     */
    private void playLastStoredAudioMusic(String strUrl) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(strUrl);
        } catch (IOException e) {
            e.printStackTrace();
            // On either failure the half-built player is released and nulled, so the next tap
            // starts a fresh attempt.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // The player is kept after completion. The next tap goes to the resume branch, where
        // start() plays again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((SeekBar) findViewById(R.id.SeekBar)).setProgress(0);
                ((TextView) findViewById(R.id.time)).setText("00.00");
                ((ImageView) findViewById(R.id.play_sound)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.playing, null));
            }
        });
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        // Duration and positions are all in milliseconds, so the seek bar's max and progress share
        // one unit.
        int maxDuration = mediaPlayer.getDuration();
        ((SeekBar) findViewById(R.id.SeekBar)).setMax(maxDuration);
        // Called from the main thread, so the runnable runs at once. It then reposts itself every
        // second through mHandler until onDestroy clears it, and it skips updating while the
        // player is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    ((SeekBar) findViewById(R.id.SeekBar)).setProgress(mCurrentPosition);
                    int duration = mediaPlayer.getDuration();//in millisecond
                    int timeDoneForPlay = mediaPlayer.getCurrentPosition();// in millisecond
                    // Clips longer than an hour get a manual h:mm:ss. Example: 3725000 ms gives
                    // 01:02:05; shorter clips use minutes and seconds only.
                    if (duration > 3600000) {//hour
                        ((TextView) findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", timeDoneForPlay / 3600000, (timeDoneForPlay / 60000) % 60, (timeDoneForPlay / 1000) % 60));
                    } else {
                        ((TextView) findViewById(R.id.time)).setText(String.format(Locale.ENGLISH, "%1$tM:%1$tS", new Date((long) timeDoneForPlay)));
                    }
                }
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * Cancels the order in two calls: first it reads the current status from the v3 order
     * endpoint, then it posts the change through the other base only if that status is still
     * processing.
     */
    public void getEmptyProductOfMarket() {
        final StoreAPIInterface mStore = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/bekven/v1/");
        final StoreAPIInterface mBEKALForSingleOrder = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/");

        Calendar mcurrentTime = Calendar.getInstance();
        ModelController.getInstance().getModel().getUser();
        // Hour and minute are captured once, before the status check, and joined without padding.
        // Example: 9:05 is sent as "9:5".
        final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        final int minute = mcurrentTime.get(Calendar.MINUTE);
        // check the current order status before cancelling
        mBEKALForSingleOrder.getOrderStatus(model.getId()).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // A null body (an error reply or empty response) is handled as a failed cancel,
                // which restores the buttons.
                if (response.body() == null) {
                    cancelFailed();
                    return;
                }
                // The status is fetched again because the one on screen may be stale, and only
                // processing orders are cancelled here.
                if (response.body().getStatus().equals("processing")) {
                    mStore.SetOrderChangeStatus(model.getId(), "cancelled", hour + ":" + minute, model.getCustomerId())
                            .enqueue(new retrofit2.Callback<List<ResponseChangeStatus>>() {
                                @Override
                                public void onResponse(Call<List<ResponseChangeStatus>> call, Response<List<ResponseChangeStatus>> response) {
                                    // Clears the loading overlay and the bottom bar, sets the
                                    // status text to the raw word "cancelled" and re-enables both
                                    // buttons.
                                    general_loading.setVisibility(View.GONE);
                                    findViewById(R.id.container_bottom).setVisibility(View.GONE);
                                    status.setText("cancelled");
                                    Toast.makeText(OrderDetailsView.this, "تم إلغاء طلبك بنجاح", Toast.LENGTH_LONG).show();
                                    cancel_btn.setClickable(true);
                                    findViewById(R.id.exit_btn).setClickable(true);
                                }

                                @Override
                                public void onFailure(Call<List<ResponseChangeStatus>> call, Throwable t) {
                                    Log.e("ModelController", "Failed to get super Markets Data", t);
                                    cancelFailed();
                                }
                            });
                } else {
                    // Any other status shows a non-cancellable error dialog whose OK closes the
                    // activity.
                    AlertDialog.Builder dialogCancel = new AlertDialog.Builder(OrderDetailsView.this);
                    dialogCancel.setMessage(R.string.cancel_error)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })

                            .setCancelable(false)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                cancelFailed();
            }
        });

    }

    /**
     * Undoes the disabling done in CheckToCancelOrdr; it is reached from a null body and from
     * either network failure.
     */
    private void cancelFailed() {
        general_loading.setVisibility(View.GONE);
        cancel_btn.setClickable(true);
        findViewById(R.id.exit_btn).setClickable(true);
        Toast.makeText(this, "تعذر إلغاء الطلب، حاول مرة أخرى", Toast.LENGTH_LONG).show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is involved.
     */
    public void openCall(String number) {
        Intent in = new Intent(Intent.ACTION_DIAL);
        in.setData(Uri.parse("tel:" + number));
        startActivity(in);
    }

    /**
     * Builds a full-screen rating dialog preset to 5 stars. Ratings below 4 only show a toast and
     * keep the dialog open; 4 or 5 dismiss it and post the rating with the note text. Example: 3.5
     * stars casts to 3 and is refused. sh_id must parse as an int.
     */
    private void setDialog(final String sh_name, final String sh_id, final int userId) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_rate);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getString(R.string.give_opinion)+ sh_name);
        final RatingBar ratingBar = dialog.findViewById(R.id.rate);
        ratingBar.setRating(5f);
        final TextView text = dialog.findViewById(R.id.text);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.findViewById(R.id.add_rate).setOnClickListener(view -> {
            if ((int) ratingBar.getRating() < 4) {
                Toast.makeText(this, "من فضلك اكتب تقييمك", Toast.LENGTH_LONG).show();
            } else {
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; parts are not padded, so the date
                // reads like "2/3" for month and day and the time like "9:5".
                String data = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
                String time = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
                dialog.dismiss();
                StoreAPIInterface mAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
                mAPIInterface.SetRatingsOfShopOfUser(Integer.parseInt(sh_id), (int) ratingBar.getRating(), time, text.getText().toString(), data, userId).enqueue(new Callback<RatingViewMainResponse>() {
                    @Override
                    public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                        Toast.makeText(OrderDetailsView.this, "Thanks for your review", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                        Log.e("ModelController", "Failed to get super Markets Data", t);
                    }
                });
            }
        });
        // The window attributes are copied, then widened to fill the screen on both axes and
        // centered; this must follow setContentView so the dialog's window exists.
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(wlp);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // show() throws BadTokenException when the activity's window is no longer valid, which can
        // happen because this dialog is opened from a network callback.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            Log.e("Dialog", String.valueOf(ex));
        }
    }

    /**
     * Asks for this user's reviews of the order's store and opens the rating dialog only when the
     * review list exists and is empty; a null body, missing data or a failure shows nothing. The
     * current user must be non-null.
     */
    public void checkIfHas() {
        UserData user = ModelController.getInstance().getModel().getUser();
        StoreAPIInterface mAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
        mAPIInterface.getRatingsOfShopOfUser(Integer.parseInt(model.getStore().getId()), user.getId()).enqueue(new Callback<RatingViewMainResponse>() {
            @Override
            public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                if (response.body() != null && response.body().getData() != null && response.body().getData().getReviews() != null)
                    if (response.body().getData().getReviews().size() == 0)
                        setDialog(model.getStore().getShop_name(), model.getStore().getId(), user.getId());
            }

            @Override
            public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pulling down re-reads the order from the server; the spinner is stopped inside
        // ShowOrderData's success callback.
        ShowOrderData();
    }

    /**
     * Refetches the order by id and replaces model with the fresh body. Only status views are
     * repainted; totals, items and payment text keep their onCreate values, and checkOtherDelivery
     * is not applied to the new model.
     */
    void ShowOrderData(){

        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/")
                .GetOrderById(String.valueOf(model.getId())).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                swipeLayout.setRefreshing(false);
                // On a null body or on failure the old model stays in place.
                if (response.body() == null) return;
                model = response.body();
                // Unlike onCreate, this both shows and hides the bottom bar, so a cancel button
                // disappears once the order leaves processing.
                if (model.getStatus().equals("processing")) {
                    findViewById(R.id.container_bottom).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.container_bottom).setVisibility(View.GONE);
                }
                if (model.getStatus().equals(ORDER_PROCESSING)) {
                    status.setText("تم قبول طلبك و نقوم بتأكيده مع " + model.getStore().getShop_name());
                    image_status.setImageResource(R.drawable.check);
                    ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
                } else if (model.getStatus().equals(ORDER_PENDING)) {
                    status.setText("يتم الأن تحضير طلبك من خلال " + model.getStore().getShop_name());
                    image_status.setImageResource(R.drawable.cooking);
                    image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
                    // Runs again on every refresh of a pending order; orderTimer cancels the
                    // previous countdown first.
                    orderTimer();
                    ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
                } else if (model.getStatus().equals(ORDER_CANCELLED) || model.getStatus().equals(ORDER_REJECTED) || model.getStatus().equals(ORDER_FAILED)) {
                    status.setText("تم إلغاء طلبك");
                    image_status.setImageResource(R.drawable.closeorder);
                    findViewById(R.id.container_verified).setVisibility(View.GONE);
                    // Cancelled and completed orders also hide the courier card, which onCreate
                    // may have shown.
                    captainData.setVisibility(View.GONE);
                } else if (model.getStatus().equals(ORDER_ON_DELIVERY)) {
                    status.setText("طلبك في الطريق إليك");
                    orderTimer();
                    image_status.setImageResource(R.drawable.deliveryboy);
                    image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
                    ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_shop_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_delivery)).setImageResource(R.drawable.verifi);
                } else if (model.getStatus().equals(ORDER_COMPLETED)) {
                    captainData.setVisibility(View.GONE);
                    status.setText("تم توصيل طلبك بنجاح");
                    image_status.setImageResource(R.drawable.orderdone);
                    image_status.setBackground(getResources().getDrawable(R.drawable.circl_gray));
                    ((ImageView) findViewById(R.id.verify_received)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_received_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_shop)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_shop_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_delivery)).setImageResource(R.drawable.verifi);
                    findViewById(R.id.verify_delivery_line).setBackgroundColor(getResources().getColor(R.color.ggreen));
                    ((ImageView) findViewById(R.id.verify_done)).setImageResource(R.drawable.verifi);
                }

            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Returns the first wallet_amount entry as a double, or 0 when none exists; a non-numeric
     * value throws NumberFormatException.
     */
    double meta_dataValuePromo() {
        for (int i = 0; i < model.getMeta_data().size(); i++) {
            if (model.getMeta_data().get(i).getKey().equals("wallet_amount")) {
                return Double.parseDouble(model.getMeta_data().get(i).getValue());
            }
        }
        return 0;
    }
    /**
     * Same lookup for delivery_fee; 0 means "no extra fee", which checkOtherDelivery treats as
     * leave the model alone.
     */
    double metaOtherDeliveryValue() {
        for (int i = 0; i < model.getMeta_data().size(); i++) {
            if (model.getMeta_data().get(i).getKey().equals("delivery_fee")) {
                return Double.parseDouble(model.getMeta_data().get(i).getValue());
            }
        }
        return 0;
    }
    /**
     * Must run before any total or shipping text is set in onCreate, because it rewrites the model
     * those views read. Example: total 90, discount 10, delivery_fee 15 gives shipping "15.0" and
     * total "105.00". A zero or absent fee leaves the model unchanged.
     */
    public void checkOtherDelivery() {
        if (metaOtherDeliveryValue() != 0) {
            Float total_price_and_delivery = Float.parseFloat(model.getTotal());
            model.setShippingTotal(String.valueOf(metaOtherDeliveryValue()));
            model.setTotal(String.format(Locale.ENGLISH, "%.2f", total_price_and_delivery + metaOtherDeliveryValue()));
        }
    }

    public void orderTimer(){
        // Uses the default locale, an en dash between date and time, and kk for hours 1–24.
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
        String pattern = "yyyy-MM-dd – kk:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setLenient(false);

        for (int i = 0; i < model.getMeta_data().size(); i++) {
            Log.e("checkAccept",model.getMeta_data().get(i).toString());
            if (model.getMeta_data().get(i).getKey().equals("accepted_time")) {
                // Reached once per accepted_time entry; each one restarts the countdown.
                findViewById(R.id.orderDurationContainer).setVisibility(View.VISIBLE);
                TextView orderDuration = ((TextView) findViewById(R.id.orderDuration));
                Date dateNow = new Date();
                long l1 = dateNow.getTime();
                long l2 = 0;
                try {
                    String acceptTime = model.getMeta_data().get(i).getValue();
                    // The countdown length is accepted_time minus now, so it is positive only when
                    // that time lies ahead. On a parse failure l2 stays 0 and the length is
                    // negative.
                    Date date2 = sdf.parse(acceptTime);
                    l2 = date2.getTime();
                } catch (ParseException | java.text.ParseException e) {
                    e.printStackTrace();
                }

                Log.e("checkCounter",l2 + " : " + l1);
                // Cancels the previous timer so two countdowns never write into the same text
                // view.
                if (orderCountDown != null) orderCountDown.cancel();
                // A length of zero or less finishes right away and shows "Done".
                orderCountDown = new CountDownTimer((l2-l1), 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Minutes and remaining seconds are printed without padding. Example:
                        // 65000 ms left shows "1 : 5".
                        long seconds = (millisUntilFinished / 1000);
                        long minit = (seconds / 60);
                        orderDuration.setText(minit + " : " + seconds % 60);
                        Log.e("checkCounter",minit + " : " + seconds);
                    }

                    public void onFinish() {
                        orderDuration.setText("Done");
                    }

                }.start();
            }

        }
    }










    /**
     * The confirm dialog cannot be dismissed with back, so one of its two buttons must be pressed.
     * Confirming shows the overlay, sets the static cancelled flag, disables both buttons, starts
     * the network cancel and logs an analytics event carrying the shop name. Declining re-enables
     * the cancel button.
     */
    void CheckToCancelOrdr(){
        new AlertDialog.Builder(this)
                .setTitle("هل أنت متأكد من الغاء الطلب؟")
                .setCancelable(false)
                .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                    general_loading.setVisibility(View.VISIBLE);
                    // The flag is set before the server replies, and cancelFailed does not reset
                    // it.
                    cancelled = true;
                    cancel_btn.setClickable(false);
                    findViewById(R.id.exit_btn).setClickable(false);
                    getEmptyProductOfMarket();
                    Log.e("checkCancel","cancelled!!");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("Cancel_Order", model.getStore().getShop_name());
                    mFirebaseAnalytics.logEvent("Store_opened", bundle);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cencel_closed_alert, (dialog, which) -> {
                    cancel_btn.setClickable(true);
                    dialog.dismiss();
                })
                .setIcon(R.drawable.danger)
                .show();
    }




}
