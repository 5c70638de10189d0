/*
 * A LinearLayout that caps its measured width at mMaxWidth pixels. The cap comes from a styled
 * attribute and defaults to Integer.MAX_VALUE, which means no limit.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnevio.everconnection.R;

public class MaxWidthLinearLayout extends LinearLayout
{
    public int mMaxWidth;
	
	public MaxWidthLinearLayout(Context context)
	{
		super(context);
        mMaxWidth = Integer.MAX_VALUE;
	}

    public MaxWidthLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
        // Attribute index 5 is read from the MaxWidthLinearLayout styleable. When it is absent,
        // there is no cap.
        mMaxWidth = attributes.getDimensionPixelSize(5, Integer.MAX_VALUE);
        attributes.recycle();
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        // Despite its name, specModeWidth holds the size part of the width spec, not the mode.
        int specModeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // A non-positive mMaxWidth disables the cap. The spec is rebuilt with the cap as its size,
        // keeping the parent's width mode, which specModeHeight holds despite its name.
        if ((mMaxWidth > 0) && (mMaxWidth < specModeWidth))
        {
            int specModeHeight = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, specModeHeight);
        }

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
