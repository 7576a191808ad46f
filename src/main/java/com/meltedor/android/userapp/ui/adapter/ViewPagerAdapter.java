/*
 * Supplies ViewPager pages, each an ImageView created in code and filled by Glide from one URL in
 * the list. Pages are added to the container when instantiated and removed when destroyed. The
 * page view itself is the key object, so isViewFromObject is a plain identity check.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.meltedor.android.userapp.model.data.SuperMarket;

import java.util.List;

/**
 * Pages of a store's pictures, one image URL per page, loaded with the given Glide manager. Each
 * page is described by the store's name when a store is given.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> images;
    private final SuperMarket market;
    /**
     * Passed in rather than created here, so image loads follow the lifecycle of whoever owns this
     * manager.
     */
    private final RequestManager glideManager;

    public ViewPagerAdapter(Context context, List<String> images, SuperMarket market, RequestManager glideManager) {
        this.context = context;
        this.images = images;
        this.market = market;
        this.glideManager = glideManager;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (market != null) {
            // Every page gets the same description, the store's name, so screen readers announce
            // the store rather than the picture.
            page.setContentDescription(market.getMarketName());
        }
        // The URL at the given position is loaded straight into the page; with two URLs, position
        // 1 loads the second.
        glideManager.load(images.get(position)).into(page);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning the view makes it the key that destroyItem removes and isViewFromObject
        // compares against.
        return page;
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
        // A null list gives zero pages.
        return images == null ? 0 : images.size();
    }
}
