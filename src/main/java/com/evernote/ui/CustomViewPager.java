/*
 * A ViewPager that ignores touches while swiping is off, so its page then changes only through
 * code calls on the pager.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off (pages then change only from code).
 */
public class CustomViewPager extends ViewPager {

    public boolean mEnabledSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwipe(boolean enabledSwipe) {
        mEnabledSwipe = enabledSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the pager never intercepts, so its child views still receive their
        // touches.
        return mEnabledSwipe && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also keeps the pager from handling drags that reach it directly.
        return mEnabledSwipe && super.onTouchEvent(ev);
    }
}
