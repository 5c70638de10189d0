/*
 * ScrollView that passes every scroll position change to its registered listeners after the
 * platform has handled it. It can also report whether its first child is taller than the space
 * inside its padding.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {

        public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);

    }

    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = -1;

    /**
     * Called in registration order, duplicates included. Listeners must not add or remove
     * listeners from inside a callback, because this list is iterated directly.
     */
    public List<OnScrollListener> mOnScrollListeners = new ArrayList<OnScrollListener>();

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /**
     * For example, view height 800, child height 790 and padding 8 + 8 give 800 < 806, so the
     * result is true. With no child the result is false.
     */
    public boolean canScroll() {
        boolean ret = false;
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            ret = getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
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
