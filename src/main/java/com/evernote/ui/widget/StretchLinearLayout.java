package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.everconnection.R;

@SuppressWarnings("all")
public class StretchLinearLayout extends LinearLayout {

    public int mMaxWidth = -1;
    public int mMaxHeight = -1;

    public StretchLinearLayout(Context context) {
        this(context, null);
    }

    public StretchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public StretchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StretchView);
            // Pixel dimensions truncated to int. Index 1 is the width and index 0 the height.
            mMaxWidth = (int) a.getDimension(1, -1);
            mMaxHeight = (int) a.getDimension(0, -1);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // These are the sizes measured under the parent's specs. The caps compare against them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int initialWidth = getMeasuredWidth();
        int initialHeight = getMeasuredHeight();

        int finalWidth = initialWidth;
        int finalHeight = initialHeight;

        // Example: a measured width of 500 with a max of 300 gives 300.
        if (mMaxWidth > 0 && initialWidth > mMaxWidth) {
            finalWidth = mMaxWidth;
        }

        switch (widthMode) {

            case MeasureSpec.UNSPECIFIED: {
                /* Parent says we can be as big as we want. Just don't be larger than max width and/or height */
                break;
            }

            // An exact parent size overrides the max width.
            case MeasureSpec.EXACTLY: {
                /* Parent says we MUST be this size. */
                finalWidth = measuredWidth;
                break;
            }

            case MeasureSpec.AT_MOST: {
                /* Parent says we can be as big as we want, up to measuredWidth. Don't be larger than measuredWidth, max width and/or height */
                finalWidth = Math.min(finalWidth, measuredWidth);
                break;
            }

        }

        if (mMaxHeight > 0 && initialHeight > mMaxHeight) {
            finalHeight = mMaxHeight;
        }

        switch (heightMode) {

            case MeasureSpec.UNSPECIFIED: {
                /* Parent says we can be as big as we want. Just don't be larger than max width and/or height */
                break;
            }

            // An exact parent size overrides the max height.
            case MeasureSpec.EXACTLY: {
                /* Parent says we MUST be this size. */
                finalHeight = measuredHeight;
                break;
            }

            case MeasureSpec.AT_MOST: {
                /* Parent says we can be as big as we want, up to measuredHeight. Don't be larger than measuredHeight, max width and/or height */
                finalHeight = Math.min(finalHeight, measuredHeight);
                break;
            }

        }

        // The spec is replaced by an exact size only when the result differs from the size
        // measured under the parent's spec. Otherwise the parent's spec passes through unchanged.
        if (finalWidth != initialWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY);
        }

        if (finalHeight != initialHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
