package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnevio.everconnection.R;

/**
 * RelativeLayout that can be given a maximum height. When the specified height
 * for the layout is larger than the max height, the height will be constrained
 * to the max height.
 */
public class MaxHeightRelativeLayout extends RelativeLayout {

    /**
     * Integer.MAX_VALUE means no limit, since no measured size can exceed it.
     */
    public int mMaxHeight = Integer.MAX_VALUE;

    public boolean mUsePadToBound;

    public boolean mSetPadding; // whether the view has calculated the padding caused by max height

    public MaxHeightRelativeLayout(Context context) {
        super(context);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
        mMaxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        mUsePadToBound = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the offered size is compared. With pad-to-bound, the spec passes through unchanged
        // and the excess is split into equal top and bottom padding. For example, height 1000 and
        // max 800 gives 100 on each side. Otherwise the spec keeps its mode and takes the max as
        // its size.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0 && mMaxHeight < height) {
            if (mUsePadToBound) {
                setPadding(getPaddingLeft(), (height - mMaxHeight) / 2, getPaddingRight(), (height - mMaxHeight) / 2);
                mSetPadding = true;
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.getMode(heightMeasureSpec));
            }
        } else if (mSetPadding) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            mSetPadding = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
