// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel): ImageCarousel.
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one slide at a time (its image loaded with Glide) and reports taps on it. The previous and
 * next containers (from layout stub_image_carousel) step back and forward; with auto-play on it
 * steps forward every auto-play delay. No shadows are drawn, so the shadow settings change nothing.
 */
public class ImageCarousel extends FrameLayout {
    private final List<CarouselItem> items = new ArrayList<>();
    private final ImageView image;
    private int position;
    private final Runnable next = () -> show(position + 1);
    private boolean autoPlay;
    private int autoPlayDelay = 3000;
    private OnItemClickListener listener;

    public ImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(v -> {
            if (listener != null && !items.isEmpty()) listener.onClick(position, items.get(position));
        });
        image.setOnLongClickListener(v -> {
            if (listener != null && !items.isEmpty()) listener.onLongClick(position, items.get(position));
            return true;
        });
        inflate(context, getResources().getIdentifier("stub_image_carousel", "layout", context.getPackageName()), this);
        getChildAt(1).setOnClickListener(v -> show(position - 1));
        getChildAt(2).setOnClickListener(v -> show(position + 1));
    }

    /** Adds slides after those already there. */
    public void addData(List<CarouselItem> data) {
        items.addAll(data);
        show(position);
    }

    private void show(int index) {
        removeCallbacks(next);
        if (items.isEmpty()) return;
        position = (index % items.size() + items.size()) % items.size();
        Glide.with(this).load(items.get(position).getImageUrl()).into(image);
        if (autoPlay) postDelayed(next, autoPlayDelay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        show(position);
    }

    public void setAutoPlayDelay(int autoPlayDelay) {
        this.autoPlayDelay = autoPlayDelay;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setScaleOnScroll(boolean scaleOnScroll) {
    }

    public void setShowBottomShadow(boolean show) {
    }

    public void setTopShadowAlpha(float alpha) {
    }

    public void setTopShadowHeight(int height) {
    }

    public void setBottomShadowAlpha(float alpha) {
    }

    public void setBottomShadowHeight(int height) {
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
