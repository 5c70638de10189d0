/*
 * Adds no behaviour to SwipeRefreshLayout: its two constructors pass straight through for creation
 * from code and from layout inflation, and DEFAULT_OFFSET is a public constant for callers' offset
 * arithmetic.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout. Screens place its spinner below their headers with
 * setProgressViewEndTarget, never closer to the top than DEFAULT_OFFSET pixels (the position the
 * plain layout uses, 64 dp at density 1).
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int DEFAULT_OFFSET = 64;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
