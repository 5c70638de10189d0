package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * FrameLayout that can be given a maximum width. When the specified width for
 * the layout is larger than the max width, the width will be constrained
 * to the max width.
 */
public class MaxWidthFrameLayout extends FrameLayout {

    /**
     * Called on every measure pass, so it can fire many times with the same value.
     */
    public interface MaxWidthListener {
        void onMaxWidthStateChanged(boolean widthChanged);
    }

    public int mMaxWidth = Integer.MAX_VALUE;
    public boolean mUsePadToBound;
    public boolean mLandscapeOnly;
    public boolean mTabletOnly;
    public MaxWidthListener mListener;

    public MaxWidthFrameLayout(Context context) {
        super(context);
    }

    public MaxWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthFrameLayout);
        mMaxWidth = a.getDimensionPixelSize(3, Integer.MAX_VALUE);
        mUsePadToBound = a.getBoolean(1, false);
        mLandscapeOnly = a.getBoolean(0, false);
        mTabletOnly = a.getBoolean(2, false);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean changed = false;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        // The limit applies only when it is positive and smaller than the offered width. The
        // orientation and tablet restrictions must also hold when they are enabled.
        if (mMaxWidth > 0 && mMaxWidth < width && (!mLandscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (!mTabletOnly || TabletUtil.isTablet())) {
            changed = true;
            if (mUsePadToBound) {
                // Content is centered by splitting the excess width into equal left and right
                // padding. For example, width 1200 and max 800 gives 200 per side. The spec itself
                // is left as is.
                setPadding((width - mMaxWidth) / 2, getPaddingTop(), (width - mMaxWidth) / 2, getPaddingBottom());
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
            }
        } else if (mUsePadToBound) {
            // When the limit does not apply, horizontal padding is set to zero so earlier
            // centering padding does not linger.
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }

        // The listener runs before the children are measured.
        if (null != mListener) {
            mListener.onMaxWidthStateChanged(changed);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets a listener which is told on each measure whether the max width is applied.
     * @param listener the listener
     */
    public void setListener(MaxWidthListener listener) {
        mListener = listener;
    }

    /**
     * Sets the maximum width.
     * @param maxWidth the max width in pixels
     */
    public void setMaxWidth(int maxWidth) {
        // requestLayout makes the new limit take effect on the next measure pass.
        mMaxWidth = maxWidth;
        requestLayout();
    }
}
