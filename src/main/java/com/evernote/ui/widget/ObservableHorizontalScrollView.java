/*
 * HorizontalScrollView that passes every scroll position change to its registered listeners after
 * the platform has handled it. It can also report whether its first child is wider than the space
 * inside its padding.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {

        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);

    }

    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = -1;

    /**
     * Listeners are called in registration order. Duplicates are allowed, and each copy is called.
     * Listeners must not add or remove listeners from inside a callback, because this list is
     * iterated directly.
     */
    public List<OnScrollListener> mOnScrollListeners = new ArrayList<OnScrollListener>();

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /**
     * For example, view width 400, child width 380 and padding 16 + 16 give 400 < 412, so the
     * result is true. With no child the result is false.
     */
    public boolean canScroll() {
        boolean ret = false;
        View child = getChildAt(0);
        if (child != null) {
            int childWidth = child.getWidth();
            ret = getWidth() < childWidth + getPaddingLeft() + getPaddingRight();
        }
        return ret;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calling super first lets the view finish its own update before listeners receive the new
        // and old positions.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListeners != null) {
            for (OnScrollListener listener : mOnScrollListeners) {
                listener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.remove(listener);
    }
}
