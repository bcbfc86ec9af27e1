/*
 * A ViewPager that still pages when told to in code, but whose swipe handling can be switched off
 * at runtime through allowSwipe.
 */
package com.zalvozo.apg.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off.
 */
public class NonSwipeableViewPager extends ViewPager {

    private boolean mAllowSwipe = true;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void allowSwipe(boolean allow) {
        mAllowSwipe = allow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, the short-circuit keeps the superclass from ever seeing the event,
        // so the pager neither takes touches from its children nor pages on a drag.
        return mAllowSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAllowSwipe && super.onTouchEvent(event);
    }
}
