/*
 * Lays out children like a LinearLayout but never wider than the amsc_maxWidth attribute. The cap
 * is read once during construction, and onMeasure narrows the width spec before handing it to
 * LinearLayout.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.android.multishotcamera.R;

public class MaxWidthLinearLayout extends LinearLayout {

    private int mMaxWidth;

    public MaxWidthLinearLayout(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without the attribute, the cap is Integer.MAX_VALUE, so no real width is ever limited.
        mMaxWidth = Integer.MAX_VALUE;

        if (attrs == null) {
            return;
        }

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.amsc_MaxWidthLinearLayout);
            // The dimension in pixels is truncated to an int.
            mMaxWidth = (int) typedArray.getDimension(R.styleable.amsc_MaxWidthLinearLayout_amsc_maxWidth, mMaxWidth);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With a 600 px cap, an offered 1080 px becomes exactly 600 px, even when the parent gave
        // only an upper bound. An offered 500 px passes through unchanged.
        if (suggestedWidth > mMaxWidth) {
            // limit
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
