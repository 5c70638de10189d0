package com.evernote.ui.bubblefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit in
 * the width. Each child keeps the horizontal and vertical spacing of its {@link LayoutParams}
 * after it.
 */
public class WrapLayout extends ViewGroup {

    public WrapLayout(Context context) {
        super(context);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures every child against the width left after the padding, wrapping into rows; the height
     * is the sum of the row heights plus the vertical padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = specWidth - getPaddingLeft() - getPaddingRight();
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(contentWidth, 0), MeasureSpec.AT_MOST);
        int unboundedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child is at most as wide as a row; fixed sizes of its layout params are kept.
            child.measure(getChildMeasureSpec(rowWidthSpec, 0, lp.width),
                    getChildMeasureSpec(unboundedSpec, 0, lp.height));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight() + (int) lp.mVerticalSpacing;
            // A child that does not fit starts a new row, unless it is the first of its row.
            if (xpos > getPaddingLeft() && xpos + childWidth > specWidth - getPaddingRight()) {
                xpos = getPaddingLeft();
                ypos += rowHeight;
                rowHeight = 0;
            }
            xpos += childWidth + (int) lp.mHorizontalSpacing;
            widest = Math.max(widest, xpos);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        int height = ypos + rowHeight + getPaddingBottom();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? widest + getPaddingRight() : specWidth;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Places the children in the rows found while measuring, using their measured sizes.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (xpos > getPaddingLeft() && xpos + childWidth > width - getPaddingRight()) {
                xpos = getPaddingLeft();
                ypos += rowHeight;
                rowHeight = 0;
            }
            child.layout(xpos, ypos, xpos + childWidth, ypos + childHeight);
            xpos += childWidth + (int) lp.mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight + (int) lp.mVerticalSpacing);
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Layout params with the space kept to the right of and below a child, in pixels.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public float mHorizontalSpacing;
        public float mVerticalSpacing;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float horizontalSpacing, float verticalSpacing) {
            super(width, height);
            mHorizontalSpacing = horizontalSpacing;
            mVerticalSpacing = verticalSpacing;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
