package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.obnevio.everconnection.R;

/**
 * View to handle dynamic scroll indicator
 */
public class EvernoteScrollView extends ObservableScrollView {
    /**
     * DOWN (0) is the bottom shadow, shown while more content lies below. UP (1) is the top
     * shadow.
     */
    public static final int INDICATOR_DOWN = 0;
    public static final int INDICATOR_UP = 1;

    public final boolean[] mIndicatorEnabled = new boolean[2];
    public final Drawable[] mIndicator = new Drawable[2];
    public final Rect mContainer = new Rect();
    public final Rect mBounds = new Rect();

    public int mBottomDrawable;
    public int mTopDrawable;

    // When false, touch events are not handled, so the view does not scroll.
    public boolean mScrollingEnabled = true;

    // The maximum width of this scrollview (other dimension can change). If -1, then scrollview can
    //  be dimensionalized to any size.
    public int mMaxWidth = -1;

    public EvernoteScrollView(Context context) {
        super(context);

        // Set defaults unless defined in XML
        mBottomDrawable = R.drawable.gradient_black_vertical;
        // 0 means no top indicator, because setIndicatorDrawable treats ids <= 0 as none.
        // mMaxWidth stays -1, so width is not capped.
        mTopDrawable = 0;

        initIndicatorDrawables();
    }

    public EvernoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initFromAttr must run first, because initIndicatorDrawables reads the resource ids it
        // sets.
        initFromAttr(attrs);
        initIndicatorDrawables();
    }

    public EvernoteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttr(attrs);
        initIndicatorDrawables();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollingEnabled) {
            // Returning false from both touch methods means events are neither intercepted nor
            // consumed. Children still receive touches; only this view's scrolling stops.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mScrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateIndicators();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // if mMaxWidth is not defined, then default is to set is as width at most
        int newWidth = (mMaxWidth > 0 && width > mMaxWidth) ? mMaxWidth : width;

        // Example: with mMaxWidth 600, a measured width of 800 becomes exactly 600 and the
        // children are remeasured at 600. A width of 500 is left as is. Height keeps the first
        // pass's value.
        if (newWidth != width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            setMeasuredDimension(newWidth, height);
            // Children are remeasured against the capped width so they do not lay out at the wider
            // width.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Draw indicators
        if (mIndicatorEnabled[INDICATOR_DOWN]) {
            mIndicator[INDICATOR_DOWN].draw(canvas);
        }

        if (mIndicatorEnabled[INDICATOR_UP]) {
            mIndicator[INDICATOR_UP].draw(canvas);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicators();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the drawables for the new configuration from the stored resource ids.
        initIndicatorDrawables();
    }

    public final void initFromAttr(AttributeSet attrs) {
        if (attrs == null) {
            // Set default values when no attrs are supplied
            mBottomDrawable = R.drawable.gradient_black_vertical;
            mTopDrawable = 0;
        } else {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.EvernoteScrollView, 0, 0);
            try { // Try/finally to guarantee that TypedArray is recycled later
                // Index 2: top drawable, index 0: bottom drawable, index 1: max width
                mTopDrawable = styledAttributes.getResourceId(2, 0);
                // Defaults to the same bottom gradient used when no attrs are given.
                mBottomDrawable = styledAttributes.getResourceId(0, R.drawable.gradient_black_vertical);
                // getDimension returns pixels as a float, which is truncated here. The -1 default,
                // or any value <= 0, means no cap, because onMeasure checks > 0.
                mMaxWidth = (int) styledAttributes.getDimension(1, -1);
            } finally {
                styledAttributes.recycle();
            }
        }
    }

    /**
     * Loads the indicator drawables
     */
    public final void initIndicatorDrawables() {
        setIndicatorDrawable(INDICATOR_DOWN, mBottomDrawable);
        setIndicatorDrawable(INDICATOR_UP, mTopDrawable);
    }

    /**
     * Set the drawable references. If resId is <= 0 then nulls out the indicator.
     *
     * @param indicatorId - One of {@link #INDICATOR_UP} or {@link #INDICATOR_DOWN}
     * @param drawableResId - the resource id of the indicator that is required. Set to 0 to
     * disable indicator
     */
    public final void setIndicatorDrawable(int indicatorId, int drawableResId) {
        // An id <= 0 leaves the indicator null, which keeps it off permanently because
        // updateIndicators also checks for null.
        mIndicator[indicatorId] = (drawableResId > 0) ?
                getResources().getDrawable(drawableResId) : null;
        mIndicatorEnabled[indicatorId] = (mIndicator[indicatorId] != null);
    }

    /**
     * Enables or disables scrolling of this view.
     *
     * @param boolScrollingEnabled True means allow scrolling, false otherwise.
     */
    public void setScrollingEnabled(boolean boolScrollingEnabled) {
        mScrollingEnabled = boolScrollingEnabled;
    }

    /**
     * Based on how the ScrollView or each subclass can scroll, change where and how it looks.
     */
    public final void updateIndicators() {
        mIndicatorEnabled[INDICATOR_DOWN] = (mIndicator[INDICATOR_DOWN] != null &&
                canScrollVertically(1));
        mIndicatorEnabled[INDICATOR_UP] = (mIndicator[INDICATOR_UP] != null &&
                canScrollVertically(-1));

        // Set the indicator bounds
        getDrawingRect(mContainer);

        if (mIndicatorEnabled[INDICATOR_DOWN]) {
            // Spans the full view width at intrinsic height. Example: scrollY 200, a 300x500 view
            // and a 24 px drawable give bottom bounds (0,676,300,700) and top bounds
            // (0,200,300,224).
            Gravity.apply(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    getWidth(), mIndicator[INDICATOR_DOWN].getIntrinsicHeight(),
                    mContainer, mBounds);
            mIndicator[INDICATOR_DOWN].setBounds(mBounds);
        }

        if (mIndicatorEnabled[INDICATOR_UP]) {
            Gravity.apply(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    getWidth(), mIndicator[INDICATOR_UP].getIntrinsicHeight(),
                    mContainer, mBounds);
            mIndicator[INDICATOR_UP].setBounds(mBounds);
        }
    }
}
