/*
 * Shows the signed-in user's loyalty point balance and turns points into wallet credit or a
 * single-use discount coupon through asynchronous Retrofit calls. At creation the screen wires
 * three redemption cards and calls getTotal, whose result fills value_of_total, the balance every
 * card checks before offering its confirm dialog. A confirmed card sets replaced_points and calls
 * SetToServerWallet, which asks the server to deduct those points and only then asks it to add
 * wallet credit. ExecutePromoReplace offers either that wallet path or a coupon path: create a
 * coupon, attach its code to the user, deduct the points, then show the code, which a tap on the
 * bottom container copies to the clipboard. value_of_total and replaced_points are shared by all
 * these callbacks, so replaced_points must hold the cost of the current redemption before either
 * flow starts.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.PointsMain;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.SmallMetaDatum;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.ui.adapter.ShoppingListAdapter;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends AppCompatActivity, so despite its name it is started and finished as a full Activity and
 * reads every view from its own points layout.
 */
public class PointsFragment extends AppCompatActivity {

    CardView first;

    TextView total_points;

    CardView second;

    CardView third;

    ShoppingListAdapter adapter;

    View general_loading;

    ImageView loading_super;


    /**
     * Local copy of the point balance. It stays 0 until getTotal succeeds, so a card tapped before
     * then always shows the not-enough toast; the redemption flows subtract from it and add back
     * on a failed deduction.
     */
    int value_of_total = 0;
    /**
     * Point cost of the redemption in progress. The card dialogs set it before calling
     * SetToServerWallet, and the deduction request bodies and local balance updates read this
     * field rather than a parameter.
     */
    int replaced_points = 0;
    /**
     * Center-crop plus 16 px rounded corners, caching the transformed resource on disk; used only
     * for the animated loading image below.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points);

        // The back view is null-checked, so a layout without it still works.
        ImageView back = findViewById(R.id.back);

        if (back != null) {
            back.setOnClickListener(view -> finish());
        }

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.points_title));

        first = findViewById(R.id.first);
        total_points = findViewById(R.id.total_points);
        second = findViewById(R.id.second);
        third = findViewById(R.id.third);
        general_loading = findViewById(R.id.show_loading2);
        // Hidden and then shown again once the gif is set up; the overlay stays visible while
        // getTotal runs, and that call's callbacks hide it.
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);

        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);

        general_loading.setVisibility(View.VISIBLE);

        // First tier: 1000 points for 20 credit. With value_of_total 1200 the confirm dialog
        // opens; with 900 only the toast appears.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_of_total >= 1000) {
                    new AlertDialog.Builder(PointsFragment.this)
                            .setTitle(R.string.redeem_confirm)
                            .setMessage(R.string.redeem20)
                            .setPositiveButton(R.string.redeem, (dialogInterface, i) -> {
                                // Set before the call because SetToServerWallet takes only the
                                // credit amount and reads the point cost from this field.
                                replaced_points = 1000;
                                SetToServerWallet(20);
                            })
                            .setNegativeButton(R.string.cancel_redeem, (dialogInterface, i) -> dialogInterface.dismiss())
                            .setIcon(R.drawable.points_icon)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), (R.string.not_enough_points), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Second tier: 2500 points for 50 credit, the same rate of 50 points per unit of credit as
        // the first.
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_of_total >= 2500) {
                    new AlertDialog.Builder(PointsFragment.this)
                            .setTitle(R.string.redeem_confirm)
                            .setMessage(R.string.redeem50)
                            .setPositiveButton(R.string.redeem, (dialogInterface, i) -> {
                                replaced_points = 2500;
                                SetToServerWallet(50);
                            })
                            .setNegativeButton(R.string.cancel_redeem, (dialogInterface, i) -> dialogInterface.dismiss())
                            .setIcon(R.drawable.points_icon)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), (R.string.not_enough), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Third tier: 5000 points for 100 credit.
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value_of_total >= 5000) {
                    new AlertDialog.Builder(PointsFragment.this)
                            .setTitle(R.string.redeem_confirm)
                            .setMessage(R.string.redeem100)
                            .setPositiveButton(R.string.redeem, (dialogInterface, i) -> {
                                replaced_points = 5000;
                                SetToServerWallet(100);
                            })
                            .setNegativeButton(R.string.cancel_redeem, (dialogInterface, i) -> dialogInterface.dismiss())
                            .setIcon(R.drawable.points_icon)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), (R.string.not_enough), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Runs after the listeners are attached, so taps made before the response arrives are
        // checked against a balance of 0.
        getTotal();
        findViewById(R.id.bottom_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only when the code view holds non-blank text, which the coupon flow sets
                // after its deduction call returns.
                if (!((TextView) findViewById(R.id.code)).getText().toString().trim().isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("PromoCode", ((TextView) (findViewById(R.id.code))).getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "تم نسخ كود الخسم", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The value is used both as the coupon amount and as the wallet credit. The positive button
     * runs the coupon path and the negative button runs the wallet path; neither sets
     * replaced_points, so it must already hold the point cost.
     */
    public void ExecutePromoReplace(final int value) {
        new AlertDialog.Builder(PointsFragment.this)
                .setTitle("إستبدل نقاطك")
                .setMessage("استبدال نقاطك بكود خصم ام إضافة المبلغ في محفظتك؟؟")
                .setPositiveButton("استبدل بكود خصم", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Overlay shown while the coupon requests run; it is hidden on a
                        // non-success create response or after the deduction call answers.
                        findViewById(R.id.replace_dialog).setVisibility(View.VISIBLE);

                        // Coupon creation goes to the v3 REST base, while attaching the code and
                        // deducting points use the v2 base built next.
                        final StoreAPIInterface sapii = ServiceGenerator.createService(
                                StoreAPIInterface.class,
                                "https://shop.example/wp-json/wc/v3/");

                        final StoreAPIInterface storeServices2 = ServiceGenerator.createService(
                                StoreAPIInterface.class,
                                "https://shop.example/wp-json/wc/v2/");

                        final RequestCreateCoupon requst = new RequestCreateCoupon();

                        // This list is never filled or sent; the metadata entries are added
                        // straight to the request's own list.
                        List<SmallMetaDatum> list = new ArrayList<>();

                        // Six fixed metadata entries follow; each plain key is paired with an
                        // underscore-prefixed key whose value is a fixed field reference string.
                        SmallMetaDatum smallMetaDatum = new SmallMetaDatum();
                        smallMetaDatum.setKey("coupon_vendor");
                        smallMetaDatum.setValue("");
                        requst.getMeta_data().add(smallMetaDatum);

                        SmallMetaDatum smallMetaDatum01 = new SmallMetaDatum();
                        smallMetaDatum01.setKey("_coupon_vendor");
                        smallMetaDatum01.setValue("field_5ed42b0dcbc9b");
                        requst.getMeta_data().add(smallMetaDatum01);

                        SmallMetaDatum smallMetaDatum1 = new SmallMetaDatum();
                        smallMetaDatum1.setKey("coupon_os");
                        smallMetaDatum1.setValue("");
                        requst.getMeta_data().add(smallMetaDatum1);

                        SmallMetaDatum smallMetaDatum2 = new SmallMetaDatum();
                        smallMetaDatum2.setKey("_coupon_os");
                        smallMetaDatum2.setValue("field_5ed42c7665fbc");
                        requst.getMeta_data().add(smallMetaDatum2);

                        SmallMetaDatum smallMetaDatum3 = new SmallMetaDatum();
                        smallMetaDatum3.setKey("new_customer_coupon");
                        smallMetaDatum3.setValue("0");
                        requst.getMeta_data().add(smallMetaDatum3);

                        SmallMetaDatum smallMetaDatum4 = new SmallMetaDatum();
                        smallMetaDatum4.setKey("_new_customer_coupon");
                        smallMetaDatum4.setValue("field_5ed622f9fe63a");
                        requst.getMeta_data().add(smallMetaDatum4);

                        // The code is the amount, "off_", then three random characters; for a
                        // value of 50 it looks like "50off_k3x".
                        requst.setCode(value + "off_" + getRandomString(3));
                        requst.setAmount("" + value);
                        // Single use, a fixed discount on the cart, individual use only, and sale
                        // items not excluded.
                        requst.setUsage_limit(1);
                        requst.setDiscount_type("fixed_cart");
                        requst.setExclude_sale_items(false);
                        requst.setIndividual_use(true);

                        sapii.CreateNewCoupon(requst)
                                .enqueue(new retrofit2.Callback<RequestCreateCoupon>() {
                                    @Override
                                    public void onResponse(Call<RequestCreateCoupon> call, Response<RequestCreateCoupon> response) {
                                        // Only a non-success HTTP status hides the overlay and
                                        // shows the error toast here; a transport failure goes to
                                        // onFailure below, which only logs.
                                        if (!response.isSuccessful()) {
                                            findViewById(R.id.replace_dialog).setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), "حدث خطأ، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The new coupon code is sent as a plain-text body to
                                        // attach it to the cached user's record.
                                        RequestBody dataItem = RequestBody.create(MediaType.parse("text/plain"), requst.getCode());
                                        UserData data_user = ModelController.getInstance().getModel().getUser();

                                        // The local balance drops by replaced_points as soon as
                                        // the coupon exists, before the attach and deduction calls
                                        // return.
                                        value_of_total = value_of_total - replaced_points;


                                        Log.e("testCopoun", String.valueOf(data_user.getId()));
                                        storeServices2.SetPromoCodeToUser("" + data_user.getId(), dataItem).enqueue(new Callback<UserData>() {
                                            @Override
                                            public void onResponse(Call<UserData> call, Response<UserData> response) {
                                                // Runs on any HTTP response to the attach call,
                                                // whatever its status; the body carries
                                                // replaced_points as plain text.
                                                RequestBody dataItem = RequestBody.create(MediaType.parse("text/plain"), "" + replaced_points);
                                                UserData user = ModelController.getInstance().getModel().getUser();
                                                storeServices2.SetMinusOfPoints("" + user.getId(), dataItem).enqueue(new Callback<UserData>() {
                                                    @Override
                                                    public void onResponse(Call<UserData> call, Response<UserData> respons) {
                                                        // On any deduction response this hides the overlay,
                                                        // reveals the promo panel with the amount, the
                                                        // currency string and the code, and refreshes the
                                                        // balance text.
                                                        findViewById(R.id.replace_dialog).setVisibility(View.GONE);
                                                        findViewById(R.id.my_selected_promo).setVisibility(View.VISIBLE);
                                                        ((TextView) findViewById(R.id.money)).setText(requst.getAmount() + getString(R.string.egp));
                                                        ((TextView) findViewById(R.id.code)).setText(requst.getCode());
                                                        total_points.setText(value_of_total + " " + getString(R.string.points));
                                                    }

                                                    @Override
                                                    public void onFailure(Call<UserData> call, Throwable t) {
                                                        Log.e("ModelController", "Failed to get super Markets Data", t);
                                                    }
                                                });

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


                        // Dismisses at once after enqueueing; all the request callbacks run later
                        // on the main thread.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("إضافة الى المحفظة", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wallet path: credits value, using whatever replaced_points currently
                        // holds as the point cost.
                        SetToServerWallet(value);
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.danger).setCancelable(true).show();

    }

    /**
     * Two chained calls: deduct replaced_points on the server, then add total as wallet credit.
     * The local balance is lowered first and restored only if the deduction itself fails. For
     * example, with 1200 points and replaced_points 1000 the display ends at 200; if the deduction
     * fails it returns to 1200.
     */
    void SetToServerWallet(final double total) {
        general_loading.setVisibility(View.VISIBLE);
        value_of_total = value_of_total - replaced_points;

        final StoreAPIInterface storeServices2 = ServiceGenerator.createService(
                StoreAPIInterface.class,
                "https://shop.example/wp-json/wc/v2/");

        UserData user = ModelController.getInstance().getModel().getUser();

        // The deduction amount travels as a plain-text body holding replaced_points.
        RequestBody dataItem = RequestBody.create(MediaType.parse("text/plain"), "" + replaced_points);
        storeServices2.SetMinusOfPoints("" + user.getId(), dataItem).enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> respons) {
                // Hides the coupon overlay as well, in case it was showing; it has no effect if
                // that overlay is already hidden.
                findViewById(R.id.replace_dialog).setVisibility(View.GONE);
                // A non-success status or a transport failure restores the balance, hides the
                // loader and stops, so wallet credit is requested only after a successful
                // deduction.
                if (!respons.isSuccessful()) {
                    value_of_total = value_of_total + replaced_points;
                    general_loading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "حدث خطأ، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the user id twice, the credit amount and the fixed source tag
                // "android_app_loyalty".
                storeServices2.AddWalletValue(ModelController.getInstance().getModel().getUser().getId(), total, ModelController.getInstance().getModel().getUser().getId(), "android_app_loyalty").enqueue(new Callback<WalletResponse>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<WalletResponse> call,
                            @NonNull Response<WalletResponse> response) {

                        // The wallet response's status is not checked; any response updates the
                        // balance text and adds total to the cached user's wallet.
                        total_points.setText(value_of_total + " " + getString(R.string.points));
                        general_loading.setVisibility(View.GONE);

                        ModelController.getInstance().getModel().getUser().setWallet(ModelController.getInstance().getModel().getUser().getWallet() + total);
                        Toast.makeText(getApplicationContext(), (R.string.cash_added), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(@NonNull Call<WalletResponse> call,
                                          @NonNull Throwable t) {
                        Log.e("ModelController", "Failed to get super Markets Data", t);
                        // After a failed wallet call the local balance stays lowered, matching the
                        // deduction that already returned a success status.
                        total_points.setText(value_of_total + " " + getString(R.string.points));
                        general_loading.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "حدث خطأ، حاول مرة أخرى", Toast.LENGTH_SHORT).show();

                    }

                });

            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                Log.e("minus_points", String.valueOf(t));
                value_of_total = value_of_total + replaced_points;
                general_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "حدث خطأ، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Fetches the cached user's loyalty points from the v2 base and hides the loading overlay on
     * every outcome.
     */
    public void getTotal() {
        final StoreAPIInterface sapii = ServiceGenerator.createService(
                StoreAPIInterface.class,
                "https://shop.example/wp-json/wc/v2/");

        UserData user = ModelController.getInstance().getModel().getUser();
        Log.e("rreeess", "idd" + user.getId());
        sapii.getLoyalityPoints("" + user.getId()).enqueue(new Callback<PointsMain>() {
            @Override
            public void onResponse(Call<PointsMain> call, Response<PointsMain> response) {
                general_loading.setVisibility(View.GONE);
                Log.e("valueRes: ", "here , " + String.valueOf(response.body()));
                // A null body or an empty data list returns early, leaving value_of_total at 0 and
                // the balance text unchanged.
                if (response.body() == null || response.body().getData().isEmpty()) {
                    return;
                }
                // Only the first data entry is used; this text has no space before the points
                // label, unlike the updates after redemption.
                total_points.setText(response.body().getData().get(0).getPoints() + getString(R.string.points));
                value_of_total = response.body().getData().get(0).getPoints();
            }

            @Override
            public void onFailure(Call<PointsMain> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
                general_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "حدث خطأ، حاول مرة أخرى", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Ten digits and the 26 lowercase Latin letters, 36 characters in all.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Each character is picked uniformly from ALLOWED_CHARACTERS with SecureRandom; a size of 3
     * gives 36 × 36 × 36 = 46656 possible strings, and a size of 0 returns an empty string.
     */
    private static String getRandomString(final int sizeOfRandomString) {
        final Random random = new SecureRandom();
        final StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

}
