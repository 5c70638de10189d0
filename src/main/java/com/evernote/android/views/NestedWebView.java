package com.evernote.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * WebView that reports its vertical touch scrolling to a nested-scrolling parent so both can share
 * one drag.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {
    public NestedScrollingChildHelper mChildHelper;
    public int mLastX;
    public int mLastY;
    /**
     * Total vertical shift the parent has applied during the current gesture; reset on each
     * ACTION_DOWN.
     */
    public int mNestedOffsetY;
    /**
     * Reused across move events to avoid allocating per event; index 1 holds the vertical value.
     */
    public final int[] mScrollOffset = new int[2];
    public final int[] mScrollConsumed = new int[2];

    public NestedWebView(Context context) {
        super(context);
        constructor();
    }

    /**
     * Every constructor calls this after super, so mChildHelper exists before any nested-scroll
     * method runs; overrides must call it.
     */
    @CallSuper
    public void constructor() {
        this.mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public boolean dispatchNestedFling(float f, float f2, boolean z) {
        return this.mChildHelper.dispatchNestedFling(f, f2, z);
    }

    public boolean dispatchNestedPreFling(float f, float f2) {
        return this.mChildHelper.dispatchNestedPreFling(f, f2);
    }

    public boolean dispatchNestedPreScroll(int i, int i2, int[] iArr, int[] iArr2) {
        return this.mChildHelper.dispatchNestedPreScroll(i, i2, iArr, iArr2);
    }

    /**
     * Always reports as a touch-type scroll, never a fling.
     */
    public boolean dispatchNestedScroll(int i, int i2, int i3, int i4, int[] iArr) {
        return this.mChildHelper.dispatchNestedScroll(i, i2, i3, i4, iArr, 0);
    }

    public boolean hasNestedScrollingParent() {
        return this.mChildHelper.hasNestedScrollingParent();
    }

    public boolean isNestedScrollingEnabled() {
        return this.mChildHelper.isNestedScrollingEnabled();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int i = 0;
        MotionEvent obtain = MotionEvent.obtain(motionEvent);
        int action = motionEvent.getAction();
        // ACTION_DOWN starts a new gesture, so the offset from the previous one is dropped.
        if (action == 0) {
            this.mNestedOffsetY = 0;
        }
        obtain.offsetLocation(0.0f, this.mNestedOffsetY);
        switch (action) {
            case 0:
                this.mLastY = (int) motionEvent.getY();
                this.mLastX = (int) motionEvent.getX();
                // Declares vertical-only nested scrolling.
                startNestedScroll(2);
                break;
            case 1:
                // On ACTION_UP and ACTION_CANCEL the parent may intercept again and the nested
                // scroll ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
            case 2:
                int y = (int) motionEvent.getY();
                int x = (int) motionEvent.getX();
                int i2 = this.mLastX - x;
                i = this.mLastY - y;
                this.mLastX = x;
                // A mostly horizontal drag blocks the parent from intercepting and skips nested
                // dispatch, leaving the pan to the WebView.
                if (Math.abs(i2) > Math.abs(i)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                // The parent consumes part of the delta first; only the rest is left for this
                // view.
                if (dispatchNestedPreScroll(0, i, this.mScrollConsumed, this.mScrollOffset)) {
                    i -= this.mScrollConsumed[1];
                    obtain.offsetLocation(0.0f, this.mScrollOffset[1]);
                    this.mNestedOffsetY += this.mScrollOffset[1];
                }
                // Adjusting for the parent's shift keeps the next delta from counting that
                // movement as a finger move.
                this.mLastY = y - this.mScrollOffset[1];
                if (scrollByInternal(i, obtain)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
            case 3:
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
        }
        boolean onTouchEvent = super.onTouchEvent(obtain);
        obtain.recycle();
        return onTouchEvent;
    }

    /**
     * Scrolls this view by as much of the delta as it can, hands the remainder to the parent, and
     * returns true only if this view moved.
     */
    public final boolean scrollByInternal(int i, MotionEvent motionEvent) {
        int i2 = 0;
        if (i != 0) {
            int scrollY = getScrollY();
            // Upward scrolling is capped at the current scrollY so the page never goes above its
            // top. Example: scrollY 30 and i -50 give i2 -30, leaving -20 for the parent. Downward
            // deltas are applied in full.
            if (i < 0) {
                i2 = Math.min(Math.abs(scrollY), Math.abs(i)) * -1;
            } else {
                i2 = i;
            }
            scrollBy(0, i2);
            invalidate();
            i -= i2;
        }
        // Passes the consumed and unconsumed vertical amounts to the parent; if the parent moves
        // this view, the last touch point and the offset are shifted to match.
        if (dispatchNestedScroll(0, i2, 0, i, this.mScrollOffset)) {
            this.mLastY -= this.mScrollOffset[1];
            if (motionEvent != null) {
                motionEvent.offsetLocation(this.mScrollOffset[0], this.mScrollOffset[1]);
            }
            this.mNestedOffsetY += this.mScrollOffset[1];
        }
        if (i2 != 0) {
            return true;
        }
        return false;
    }

    public void setNestedScrollingEnabled(boolean z) {
        this.mChildHelper.setNestedScrollingEnabled(z);
    }

    public boolean startNestedScroll(int i) {
        return this.mChildHelper.startNestedScroll(i);
    }

    public void stopNestedScroll() {
        this.mChildHelper.stopNestedScroll();
    }

    public NestedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        constructor();
    }

    public NestedWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        constructor();
    }
}
