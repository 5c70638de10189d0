/*
 * Makes a WebView take part in nested scrolling, so that a scrolling parent can share vertical
 * drags with the page. onTouchEvent tracks the last touch position and offers each vertical move
 * to the parent first through dispatchNestedPreScroll. scrollByInternal scrolls the page with what
 * is left and reports any remainder back through dispatchNestedScroll. Window shifts reported by
 * the parent accumulate in mNestedOffsetY and are applied to a copy of each event, so WebView's
 * own handling sees coordinates as if the view had not moved. Every NestedScrollingChild method
 * delegates to a helper that each constructor creates through constructor().
 */
package com.evernote.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {
    public NestedScrollingChildHelper mChildHelper;
    public int mLastX;
    public int mLastY;
    /**
     * Total vertical window shift caused by the parent during the current gesture; reset on
     * ACTION_DOWN and added to every later event copy.
     */
    public int mNestedOffsetY;
    /**
     * Filled by the helper with how far this view moved in its window during a nested call; index
     * 1 is the vertical shift.
     */
    public final int[] mScrollOffset = new int[2];
    /**
     * Filled by the helper with the parent's share of a pre-scroll; index 1 is the vertical amount
     * it consumed.
     */
    public final int[] mScrollConsumed = new int[2];

    public NestedWebView(Context context) {
        super(context);
        constructor();
    }

    @CallSuper
    public void constructor() {
        // Must come before setNestedScrollingEnabled, which delegates to this helper.
        this.mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    public boolean hasNestedScrollingParent() {
        return this.mChildHelper.hasNestedScrollingParent();
    }

    public boolean isNestedScrollingEnabled() {
        return this.mChildHelper.isNestedScrollingEnabled();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int deltaY = 0;
        // The copy, shifted by nested offsets, is what WebView receives. The original keeps raw
        // coordinates for computing deltas, and the copy is recycled once WebView is done with it.
        MotionEvent adjustedEvent = MotionEvent.obtain(motionEvent);
        int action = motionEvent.getAction();
        // Resetting before the offset below means a new gesture carries no shift from the previous
        // one.
        if (action == MotionEvent.ACTION_DOWN) {
            this.mNestedOffsetY = 0;
        }
        adjustedEvent.offsetLocation(0.0f, this.mNestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.mLastY = (int) motionEvent.getY();
                this.mLastX = (int) motionEvent.getX();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) motionEvent.getY();
                int x = (int) motionEvent.getX();
                // Deltas are last minus current, so a finger moving up gives a positive deltaY.
                // Example: last y 500 and current y 470 give deltaY 30.
                int deltaX = this.mLastX - x;
                deltaY = this.mLastY - y;
                this.mLastX = x;
                // A mostly horizontal move stops the parent from intercepting and skips nested
                // scrolling; mLastY is left unchanged in this branch.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                // The parent gets the first chance at the drag. Example: deltaY 30 with the parent
                // consuming 10 leaves 20 for the page.
                if (dispatchNestedPreScroll(0, deltaY, this.mScrollConsumed, this.mScrollOffset)) {
                    deltaY -= this.mScrollConsumed[1];
                    adjustedEvent.offsetLocation(0.0f, this.mScrollOffset[1]);
                    this.mNestedOffsetY += this.mScrollOffset[1];
                }
                // Subtracting the window shift keeps the view's own movement from inflating the
                // next delta.
                this.mLastY = y - this.mScrollOffset[1];
                if (scrollByInternal(deltaY, adjustedEvent)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                stopNestedScroll();
                break;
        }
        boolean handled = super.onTouchEvent(adjustedEvent);
        adjustedEvent.recycle();
        return handled;
    }

    public final boolean scrollByInternal(int deltaY, MotionEvent motionEvent) {
        int consumedY = 0;
        if (deltaY != 0) {
            int scrollY = getScrollY();
            // Upward scrolling is capped at the current scrollY so the page never goes above its
            // top. Example: scrollY 30 and deltaY -50 give consumedY -30, leaving -20 for the parent. Downward
            // deltas are applied in full.
            if (deltaY < 0) {
                consumedY = Math.min(Math.abs(scrollY), Math.abs(deltaY)) * -1;
            } else {
                consumedY = deltaY;
            }
            scrollBy(0, consumedY);
            invalidate();
            deltaY -= consumedY;
        }
        // The unconsumed remainder goes to the parent. If the view moved in its window, that shift
        // is taken off mLastY and added to both the event and the running offset.
        if (dispatchNestedScroll(0, consumedY, 0, deltaY, this.mScrollOffset)) {
            this.mLastY -= this.mScrollOffset[1];
            if (motionEvent != null) {
                motionEvent.offsetLocation(this.mScrollOffset[0], this.mScrollOffset[1]);
            }
            this.mNestedOffsetY += this.mScrollOffset[1];
        }
        // True only when the page itself scrolled; the caller then blocks parent interception.
        if (consumedY != 0) {
            return true;
        }
        return false;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        this.mChildHelper.setNestedScrollingEnabled(enabled);
    }

    public boolean startNestedScroll(int axes) {
        return this.mChildHelper.startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        this.mChildHelper.stopNestedScroll();
    }

    public NestedWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        constructor();
    }

    public NestedWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        constructor();
    }
}
