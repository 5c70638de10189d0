/*
 * Grid list that picks its column count from its measured width. Styled attributes give a column
 * width and a maximum column count. After each measure pass, the width divided by the column
 * width, clamped to between 1 and that maximum, becomes the GridLayoutManager's span count.
 * setLayoutManager accepts only a GridLayoutManager and keeps it in manager, which onMeasure uses
 * whenever a column width is set.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

/**
 * A RecyclerView that adjusts the span count of its GridLayoutManager to fit the available width.
 */
public class AutoFitRecyclerView extends RecyclerView {

    public int mMaxColumns = Integer.MAX_VALUE;

    public GridLayoutManager manager;

    /**
     * -1 means no column width was given, and onMeasure then leaves the span count as it is.
     */
    public int mColumnWidth = -1;

    public AutoFitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoFitRecyclerView);

            // Indices 0 and 1 follow the attribute order of the styleable. Attributes left out
            // keep the defaults -1 and Integer.MAX_VALUE.
            mColumnWidth = array.getDimensionPixelSize(0, -1);
            mMaxColumns = array.getInt(1, Integer.MAX_VALUE);

            array.recycle();
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (mColumnWidth > 0) {//如果定义了columnWidth属性
            // For example, a 1080 px width with 300 px columns gives 3 spans. A width narrower
            // than one column still gives 1.
            int spanCount = Math.max(1, getMeasuredWidth() / mColumnWidth);//根据measured的宽和columnWidth属性来得到spanCount
            if (spanCount > mMaxColumns) {
                spanCount = mMaxColumns;
            }
            // Requires setLayoutManager to have been called before any measure pass whenever a
            // column width is configured.
            manager.setSpanCount(spanCount);//动态设置spanCount
        }
    }

    /**
     * Sets the layout manager; only a GridLayoutManager is accepted.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) throws AssertionError {
        if (layout instanceof GridLayoutManager) {
            super.setLayoutManager(layout);
            manager = (GridLayoutManager) layout;
        } else {
            throw new AssertionError("GridLayoutManager object expected");
        }
    }

}
