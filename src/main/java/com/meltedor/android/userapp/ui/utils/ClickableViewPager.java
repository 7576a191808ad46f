/*
 * Every touch event goes to a GestureDetector before the ViewPager sees it, and the detector's
 * result is ignored, so drags still turn pages. A single tap runs performClick, which hands the
 * pager itself to the listener.
 */
package com.meltedor.android.userapp.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports a single tap on its pages to a click listener, while swipes still turn
 * the pages.
 */
public class ClickableViewPager extends ViewPager {

    /**
     * Told about a tap on the pager.
     */
    public interface OnViewPagerClickListener {
        void onViewPagerClick(ViewPager viewPager);
    }

    private OnViewPagerClickListener clickListener;
    private final GestureDetector tapDetector;

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnViewPagerClickListener(OnViewPagerClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean performClick() {
        // Runs the standard View click handling, such as an ordinary OnClickListener, before the
        // pager's listener.
        super.performClick();
        // The listener is null until setOnViewPagerClickListener is called, and then a tap gets
        // only the standard handling.
        if (clickListener != null) {
            clickListener.onViewPagerClick(this);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
