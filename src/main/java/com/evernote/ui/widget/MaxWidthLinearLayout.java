/*
 * Caps the width, and optionally the height, that this LinearLayout is measured with, then hands
 * the possibly narrowed specs to LinearLayout.onMeasure. There are separate portrait and landscape
 * width caps, and they can be limited to tablets or to landscape. With pad-to-bound the width spec
 * is kept, and equal left and right padding centres the content inside the cap. mSetPadding
 * records that this padding is in place, so a later measure that no longer needs it resets
 * horizontal padding to zero.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

/**
 * LinearLayout that can be given a maximum width and height. When the specified width/height for
 * the layout is larger than the max width/height, the width/height will be constrained
 * to the max width/height.
 */
public class MaxWidthLinearLayout extends LinearLayout {

    public int mMaxWidth = Integer.MAX_VALUE;

    public int mMaxHeight = Integer.MAX_VALUE;

    public int mMaxWidthPortrait = Integer.MAX_VALUE;

    public int mMaxWidthLandscape = Integer.MAX_VALUE;

    public boolean mUsePadToBound;

    public boolean mSetPadding; // whether the view has calculated the padding cause by max width

    public boolean mLandscapeOnly;

    public boolean mMaxHeightTabletOnly = false;

    public boolean mMaxWidthTabletOnly = false;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        mMaxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);
        mMaxHeight = a.getDimensionPixelSize(4, Integer.MAX_VALUE);
        // Both orientation caps fall back to the general max width read just above, so that read
        // must come first. With no attributes set, every cap stays Integer.MAX_VALUE and never
        // applies.
        mMaxWidthPortrait = a.getDimensionPixelSize(7, mMaxWidth);
        mMaxWidthLandscape = a.getDimensionPixelSize(6, mMaxWidth);
        mUsePadToBound = a.getBoolean(1, false);
        mLandscapeOnly = a.getBoolean(0, false);
        mMaxHeightTabletOnly = a.getBoolean(2, false);
        mMaxWidthTabletOnly = a.getBoolean(3, false);
        a.recycle();
    }

    public void convertDipToPixels(float dipValue) {
        final Context context = getContext();
        if (null != context) {
            final Resources r = context.getResources();
            final float density = r.getDisplayMetrics().density;

            // Adding 0.5 before truncation rounds to the nearest pixel: 300 dip at density 2.0
            // gives 600.5, stored as 600.
            mMaxWidth = (int)((dipValue * density) + 0.5f);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Any orientation other than portrait picks the landscape cap.
        int max = orientation == Configuration.ORIENTATION_PORTRAIT ? mMaxWidthPortrait : mMaxWidthLandscape;
        if ((!mMaxWidthTabletOnly || TabletUtil.isTablet())
                && max > 0 && max < width && (!mLandscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            if (mUsePadToBound) {
                // Half the excess goes on each side: width 1000 and cap 700 give 150 px left and
                // right. This replaces any earlier horizontal padding rather than adding to it.
                int padding = (width - max) / 2;
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                mSetPadding = true;
            } else {
                // Switching from padding to a narrowed spec first clears earlier centring padding,
                // so the content is not both narrowed and padded.
                if (mSetPadding) {
                    mSetPadding = false;
                    setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(widthMeasureSpec));
            }
        } else if (mSetPadding) {
            mSetPadding = false;
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }

        // The height cap is independent of orientation and of the width branch, and it only
        // narrows the spec.
        if (!mMaxHeightTabletOnly || TabletUtil.isTablet()) {
            if (mMaxHeight > 0 && mMaxHeight < height) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
