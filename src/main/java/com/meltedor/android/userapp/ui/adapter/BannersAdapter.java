/*
 * Fills a ViewPager with advertisement banner pages, one per image URL, each with a close button,
 * a "not now" button and an action button. Page position indexes both the images list and the
 * AdvModel slideshow, and every click handler reads that slideshow entry for its ids. Close and
 * "not now" report the view to the server, start AreaSelectorActivity and finish the hosting
 * Activity. The action button also reports the view, then picks one action from which of the
 * market, product, coupon and category ids are not "0". Server calls run asynchronously through
 * Retrofit, so navigation does not wait for them.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.AdvModel;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannersAdapter extends PagerAdapter {

    private Context context;
    private List<String> images;
    /**
     * Source of the per-banner ids: slideshow entry position must describe the same banner as
     * images.get(position).
     */
    private AdvModel advModel;

    public BannersAdapter(Context context, List<String> images, AdvModel advModel) {
        this.context = context;
        this.images = images;
        this.advModel = advModel;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater inflater = LayoutInflater.from(context);
        String imageURL = images.get(position);
        // The user is read once, when the page is built, and the click handlers below capture it,
        // so they report the id current at that time.
        UserData userData = ModelController.getInstance().getModel().getUser();


        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.adv_banner, container, false);
        ImageView bannerImage = layout.findViewById(R.id.bannerImage);

        ImageView close = layout.findViewById(R.id.closeBanner);
        // The cast to Activity means the adapter must be built with an Activity context; finishing
        // it removes the banner screen from the back stack once the area selector starts.
        close.setOnClickListener((l)-> {
                    updateViewed(String.valueOf(userData.getId()), advModel.getData().getSlideShow().get(position).getAdv_id());
                    Intent intent = new Intent(context, AreaSelectorActivity.class);
                    context.startActivity(intent);
                     ((Activity) context).finish();
        });

        TextView letsGO = layout.findViewById(R.id.letsGo);
        TextView notNoe =layout.findViewById(R.id.not_now);
        notNoe.setOnClickListener((l)-> {
            updateViewed(String.valueOf(userData.getId()), advModel.getData().getSlideShow().get(position).getAdv_id());
            Intent intent = new Intent(context, AreaSelectorActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        });
        letsGO.setOnClickListener((l)->{
                    updateViewed(String.valueOf(userData.getId()), advModel.getData().getSlideShow().get(position).getAdv_id());
                    // Branches are tried in order. For example, market "12" with coupon "SAVE"
                    // opens the market and copies the coupon, while market "0" with product "7"
                    // falls through to GotoProduct. Ids that are not "0" must parse as ints, or
                    // parseInt throws.
                    if (!advModel.getData().getSlideShow().get(position).getMarket_id().equals("0")
                            && !advModel.getData().getSlideShow().get(position).getCoupon().equals("0")) {
                        // Called for its effect; no result is used here.
                        ModelController.getInstance().getSuperMarketByID(Integer.parseInt(advModel.getData().getSlideShow().get(position).getMarket_id()));
                        ClipboardManager clipboardManager = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("PromoCode",advModel.getData().getSlideShow().get(position).getCoupon());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(context,R.string.coupon_copied,Toast.LENGTH_SHORT).show();
                    } else if (!advModel.getData().getSlideShow().get(position).getMarket_id().equals("0")){
                        ModelController.getInstance().getSuperMarketByID(Integer.parseInt(advModel.getData().getSlideShow().get(position).getMarket_id()));
                    } else if (!advModel.getData().getSlideShow().get(position).getProduct_id().equals("0")){
                         GotoProduct(advModel.getData().getSlideShow().get(position).getProduct_id());
                    } else if (!advModel.getData().getSlideShow().get(position).getCoupon().equals("0")) {
                        ClipboardManager clipboardManager = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("PromoCode",advModel.getData().getSlideShow().get(position).getCoupon());
                        // Unlike the market-and-coupon branch, this branch shows no toast.
                        clipboardManager.setPrimaryClip(clipData);
                    }else if (!advModel.getData().getSlideShow().get(position).getCategory_id().equals("0")) {
                        // The category id itself is not passed on, and this branch does not finish
                        // the banner screen.
                        Intent intent = new Intent(context, AreaSelectorActivity.class);
                        context.startActivity(intent);
                    }
                }
        );

        // Glide decodes the URL as a bitmap and scales it to fit inside bannerImage; the request
        // is tied to the lifecycle of context.
        Glide.with(context).asBitmap()
                .load(imageURL).fitCenter()
                .into(bannerImage);

        // PagerAdapter expects the page to be added here; the returned view is the key that
        // isViewFromObject and destroyItem receive back.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Page count follows the images list.
        return images.size();
    }
    /**
     * Fetches a published product by id from the v2 store API and, if the response has a body,
     * opens ProductDetailsActivity with it. Product_id must parse as an int, or parseInt throws
     * before any request is made.
     */
    public void GotoProduct(String Product_id)
    {
        StoreAPIInterface storeAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        Call<Product> call = storeAPIInterface.getProduct(Integer.parseInt(Product_id), "publish");
        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                // An unsuccessful response has no product to show
                if (response.body() == null) {
                    return;
                }

                Intent i = new Intent(context, ProductDetailsActivity.class);
                i.putExtra(DataExchangeParam.ARG_PRODUCT, response.body());
                // The market id comes from the fetched product's store, not from the banner.
                i.putExtra(DataExchangeParam.ARG_MARKET_ID,response.body().getStore().getId());
                context.startActivity(i);
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }

    /**
     * Reports to the v3 API that user_id has seen adv_id. Retrofit calls onResponse for HTTP error
     * statuses too, so any response shows the toast; failures are ignored.
     */
    private void updateViewed(String user_id , String adv_id)
    {
        StoreAPIInterface storeAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        Call<ResponseBody> call1 = storeAPIInterface.updateViewed(user_id,adv_id);
        call1.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Toast.makeText(context, "Seen", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
