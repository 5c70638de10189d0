/*
 * Caps the width this RelativeLayout is measured with, either by shrinking the width spec or, with
 * pad-to-bound, by centring the content with equal horizontal padding. Padding given by XML, a
 * style or setPadding is kept in mStyledPaddingLeft and mStyledPaddingRight. Centring padding
 * never goes below those values, and it is restored to them when the cap stops applying.
 * mExtraPaddingSet marks that centring padding is currently in place.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnevio.everconnection.R;

/**
 * RelativeLayout that can be given a maximum width. When the specified width for
 * the layout is larger than the max width, the width will be constrained
 * to the max width.
 */
public class MaxWidthRelativeLayout extends RelativeLayout {

    public int mMaxWidth = Integer.MAX_VALUE;

    public boolean mUsePadToBound;

    public boolean mExtraPaddingSet; // whether the view has calculated the padding cause by max width

    public boolean mLandscapeOnly;

    public int mStyledPaddingLeft;

    public int mStyledPaddingRight;

    public MaxWidthRelativeLayout(Context context) {
        this(context, null);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Captured right after the superclass constructor, so padding from XML or a style becomes
        // the baseline that onMeasure falls back to.
        mStyledPaddingLeft = getPaddingLeft();
        mStyledPaddingRight = getPaddingRight();

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout);
        mMaxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        mUsePadToBound = a.getBoolean(2, false);
        mLandscapeOnly = a.getBoolean(1, false);
        a.recycle();
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public boolean getUsePadToBound() {
        return mUsePadToBound;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (mMaxWidth > 0 && mMaxWidth < width &&
                (!mLandscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (mUsePadToBound) {
                // Calls super.setPadding to bypass the override below, which would otherwise
                // record centring padding as styled padding. Example: width 900, cap 600 and
                // styled left 200 give max(150, 200) = 200.
                super.setPadding(Math.max((width - mMaxWidth) / 2, mStyledPaddingLeft),
                        getPaddingTop(),
                        Math.max((width - mMaxWidth) / 2, mStyledPaddingRight),
                        getPaddingBottom());
                mExtraPaddingSet = true;
            } else {
                if (mExtraPaddingSet) {
                    mExtraPaddingSet = false;
                    super.setPadding(mStyledPaddingLeft, getPaddingTop(), mStyledPaddingRight, getPaddingBottom());
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
            }
        } else if (mExtraPaddingSet) {
            mExtraPaddingSet = false;
            super.setPadding(mStyledPaddingLeft, getPaddingTop(), mStyledPaddingRight, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the padding and remembers the horizontal values as the styled padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Recording the horizontal values here makes them both the floor for centring padding and
        // the values restored when the cap is lifted.
        super.setPadding(left, top, right, bottom);
        mStyledPaddingLeft = left;
        mStyledPaddingRight = right;
        requestLayout();
    }

    /**
     * Sets the maximum width.
     * @param maxWidth the max width in pixels
     */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public void setUsePadToBound(boolean usePadToBound) {
        // The next measure restores styled padding if pad mode is switched off while centring
        // padding is set.
        mUsePadToBound = usePadToBound;
        requestLayout();
    }
}
