package com.evernote.messaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.bubblefield.WrapLayout;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A specialized wrap layout which will always show an overflow view if all the items can't be
 * displayed in the allotted rows.
 */
public class ViewPresenceWrapLayout extends WrapLayout {
    /**
     * The maximum number of rows shown while the layout is collapsed.
     */
    public int mMaxRowCount;
    /**
     * Shown after the last visible child when some children don't fit. getOverflowViewWidth reads
     * its measured width with no null check, so set it through setOverflowView before layout runs.
     */
    public View mOverflowView;
    /**
     * Children taken out of the layout because they didn't fit. Each updateViewsToShow pass
     * re-adds them first and then decides again.
     */
    public List<View> mOverflowViews;

    // Current visibility state; while collapsed, at most mMaxRowCount rows are shown
    public boolean mCollapsed;

    public ViewPresenceWrapLayout(Context context) {
        super(context);
        mOverflowViews = new ArrayList<>();
        mCollapsed = true;
    }

    public ViewPresenceWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPresenceWrapLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        mOverflowViews = new ArrayList<>();
        mCollapsed = true;
        // The TypedArray is recycled as soon as it has been read. Without the attribute, the
        // maximum row count defaults to 3.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPresenceWrapLayout, defStyle, 0);
        // First attribute of the styleable: maximum row count
        mMaxRowCount = a.getInt(0, 3);
        a.recycle();
    }

    /**
     * Returns the measured width of the overflow view plus the layout's right padding
     */
    private int getOverflowViewWidth() {
        int width = mOverflowView.getMeasuredWidth();
        width += getPaddingRight();
        return width;
    }

    /**
     * requestLayout leads to onMeasure, which runs updateViewsToShow again with the new row limit.
     */
    public void collapse() {
        mCollapsed = true;
        requestLayout();
    }

    public void expand() {
        mCollapsed = false;
        requestLayout();
    }

    /**
     * super.onMeasure runs first because updateViewsToShow decides what fits from the children's
     * measured widths. The loop below then measures the remaining children to find the height. The
     * reported width is the spec width minus the horizontal padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mPaddingLeft = getPaddingLeft();
        int mPaddingRight = getPaddingRight();
        int mPaddingTop = getPaddingTop();
        int mPaddingBottom = getPaddingBottom();

        int size = specWidth - mPaddingLeft - mPaddingRight;

        int specHeight = MeasureSpec.getSize(heightMeasureSpec);

        int sizeHeight = specHeight - mPaddingTop - mPaddingBottom;

        // This can add or remove children, so the child count is read only after it returns.
        updateViewsToShow(size);

        int count = super.getChildCount();

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childWidth = 0;
        int childHeight = 0;

        int maxRowHeight = 0;

        for (int i = 0; i < count; i++) {
            View currentChild = getChildAt(i);

            if (currentChild.getVisibility() != GONE) {
                LayoutParams lparams = (LayoutParams) currentChild.getLayoutParams();

                // The parent's AT_MOST height is passed on only when it gave one. Otherwise
                // children measure with no height limit.
                int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                        MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST) :
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                //each child is being told to be at most as wide as the specified width
                currentChild.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST),
                        childHeightSpec);

                childWidth = currentChild.getMeasuredWidth();
                childHeight = currentChild.getMeasuredHeight();

                maxRowHeight = (int) Math.max(maxRowHeight, childHeight + lparams.mVerticalSpacing);

                // Wraps when the child plus the right padding passes the content width. For
                // example, with size 300, xpos 250, width 40 and padding 16, the total is 306, so
                // the child starts a new row. The new row's height starts from this child.
                if (xpos + childWidth + getPaddingRight() > size) {
                    xpos = getPaddingLeft();
                    ypos += maxRowHeight;
                    maxRowHeight = childHeight + (int) lparams.mVerticalSpacing;
                }

                xpos += childWidth + lparams.mHorizontalSpacing;
            }

        }

        // Adds the height of the last row, which the loop never adds itself.
        ypos = ypos + maxRowHeight;
        setMeasuredDimension(size, ypos);
    }

    public void setOverflowView(View overflowView) {
        mOverflowView = overflowView;
    }

    /**
     * Keeps as many children as fit within the row limit, moves the rest into mOverflowViews and
     * leaves mOverflowView as the last child.
     */
    public final void updateViewsToShow(int specWidth) {

        // Everything that has been hidden needs to be added back in, we will hide what we don't need
        // to display below
        removeView(mOverflowView);
        // Hidden children were always a trailing run, so appending them in list order restores the
        // original child order.
        for (View view : mOverflowViews) {
            addView(view);
        }

        mOverflowViews.clear();
        addView(mOverflowView);

        // Leaves out mOverflowView, which was just added as the last child.
        int count = super.getChildCount() - 1;

        int xpos = getPaddingLeft();

        int childWidth = 0;

        int maxRowHeight = 0;

        int mRowCount = 1;
        // When expanded, there is no row limit.
        int mMaxRowCount = mCollapsed ? this.mMaxRowCount : Integer.MAX_VALUE;

        int mHiddenCount = 0;

        for (int i = 0; i < count; i++) {
            View currentChild = getChildAt(i);

            if (currentChild.getVisibility() != GONE) {

                childWidth = currentChild.getMeasuredWidth();
                LayoutParams lparams = (LayoutParams) currentChild.getLayoutParams();

                // Wraps only while rows remain. On the last allowed row xpos keeps growing, and
                // the checks below decide what is hidden.
                if (xpos + childWidth + lparams.mHorizontalSpacing > specWidth) {
                    if (mRowCount < mMaxRowCount) {
                        mRowCount++;
                        xpos = getPaddingLeft();
                        maxRowHeight = currentChild.getMeasuredHeight() + (int) lparams.mVerticalSpacing;
                    }
                }

                if (mRowCount >= mMaxRowCount) {
                    // If we are in the last view before the overflow view, we don't need to add space
                    // for the overflow view, but we do need to check to see if it would fit horizontally
                    if (i == count - 1) {
                        if (xpos + childWidth + lparams.mHorizontalSpacing > specWidth) {
                            mHiddenCount = count - i;
                            break;
                        } else {
                            xpos += childWidth + lparams.mHorizontalSpacing;
                            maxRowHeight = (int) Math.max(maxRowHeight, currentChild.getMeasuredHeight() + lparams.mVerticalSpacing);
                            continue;
                        }
                    }
                    // On the last row, every child except the final one must also leave room for
                    // the overflow view. For example, with xpos 200, child 50, spacing 8 and
                    // overflow 48 in a width of 300, the total is 306, so this child and all later
                    // ones are hidden.
                    if (xpos + childWidth + lparams.mHorizontalSpacing + getOverflowViewWidth() > specWidth) {
                        mHiddenCount = count - i;
                        break;
                    } else {
                        xpos += childWidth + lparams.mHorizontalSpacing;
                        maxRowHeight = (int) Math.max(maxRowHeight, currentChild.getMeasuredHeight() + lparams.mVerticalSpacing);
                        continue;
                    }
                } else {
                    xpos += childWidth + lparams.mHorizontalSpacing;
                    maxRowHeight = (int) Math.max(maxRowHeight, currentChild.getMeasuredHeight() + lparams.mVerticalSpacing);
                }
            }
        }

        if (mHiddenCount > 0) {
            // Don't use removeView on ourselves inside the loop, just move the views out and remove
            // them afterwards
            for (int i = count - mHiddenCount; i < count; i++) {
                mOverflowViews.add(getChildAt(i));
            }
            for (View view : mOverflowViews) {
                removeView(view);
            }
            // Remove and re-add so it's at the end
            removeView(mOverflowView);
            addView(mOverflowView);
            // Only a TextView gets text, which is R.string.plus_n formatted with the hidden count.
            if (mOverflowView instanceof TextView) {
                String overflowText = String.format(getContext().getResources().getString(R.string.plus_n), mHiddenCount);
                ((TextView) mOverflowView).setText(overflowText);
            }
        } else {
            // Everything fits, so the overflow view is not shown.
            removeView(mOverflowView);
        }
    }
}
