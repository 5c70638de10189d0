/*
 * A LinearLayout that never measures wider than a configured maximum, narrowing the width spec
 * before normal measurement.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.everconnection.R;

public class RedesignMaxWidthLinearLayout extends LinearLayout {

    public int mMaxWidth = Integer.MAX_VALUE;

    public RedesignMaxWidthLinearLayout(Context context) {
        super(context);
    }

    public RedesignMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Without this attribute the cap stays at Integer.MAX_VALUE, so no width is ever reduced.
        mMaxWidth = attributes.getDimensionPixelSize(5, Integer.MAX_VALUE);
        attributes.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Only a positive cap smaller than the offered width changes the spec, and the mode is
        // kept: an offered 1200 with a cap of 800 measures at 800.
        if (mMaxWidth > 0 && mMaxWidth < size) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
