/*
 * Lets weighted children of a LinearLayout take a weighted share of space only when their content
 * needs it. onMeasure first measures every visible child at its natural size along the orientation
 * and remembers each child's original weight in a view tag. It then rewrites the weighted
 * children's layout params, either to weight 0 with wrap_content or back to the original weight
 * with a zero main-axis size, and hands the result to the normal LinearLayout measure. Because the
 * params are rewritten on every pass, the tag is where the original weight survives between
 * passes.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnevio.everconnection.R;

import java.util.Arrays;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * LinearLayout that limits the use of weight on its children.
 * When all children fit into the available space, weighted children drop their weight and wrap their content.
 * Otherwise a weighted child keeps its original weight only if its content does not fit into its share of the
 * remaining space.
 */

public class LinearLayoutWeightLimit extends LinearLayout {

    /**
     * Tag key under which each child's weight, as first seen, is stored; later passes read it
     * instead of the rewritten layout-param weight.
     */
    public static final int ORIGINAL_WEIGHT = R.id.tag_original_weight;

    /**
     * Natural size of each child along the orientation, margins included, from the current pass; 0
     * for GONE children. The array is reused across passes while the child count stays the same.
     */
    public int[] mStretchingChildrenSizes;

    public LinearLayoutWeightLimit(Context context) {
        super(context);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayoutWeightLimit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * heightOrWidth goes to width in horizontal layouts and to height in vertical ones;
     * setLayoutParams is called only when a value changes, so params that already match do not
     * request another layout.
     */
    public final void setWeightAndSize(boolean isHorizontal, View child, float weight, int heightOrWidth) {
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

        if (layoutParams.weight != weight) {
            layoutParams.weight = weight;
            child.setLayoutParams(layoutParams);
        }
        if (isHorizontal) {
            if (layoutParams.width != heightOrWidth) {
                layoutParams.width = heightOrWidth;
                child.setLayoutParams(layoutParams);
            }
        } else {
            if (layoutParams.height != heightOrWidth) {
                layoutParams.height = heightOrWidth;
                child.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Returns the stored original weight, or 0 for a child that onMeasure has not yet seen.
     */
    public final float getWeight(View child) {
        float weight = 0.f;
        Object tag = child.getTag(ORIGINAL_WEIGHT);
        if (tag instanceof Float) {
            weight = (float)tag;
        }
        return weight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isHorizontal = (getOrientation() == HORIZONTAL);
        int availableSpace = 0;
        if (isHorizontal) {
            availableSpace = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        } else {
            availableSpace = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        // With no definite size to share, for example when padding takes all of it, the plain
        // LinearLayout measure runs unchanged.
        if (availableSpace <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int childrenCount = getChildCount();
        // Starts as the full space and loses the size of each visible unweighted child; the
        // weighted children split what is left.
        float remainingSpace = availableSpace;
        float totalChildrenWidth = 0.0f;
        float totalWeightSum = 0.f;
        if (mStretchingChildrenSizes == null || mStretchingChildrenSizes.length != childrenCount) {
            mStretchingChildrenSizes = new int[childrenCount];
        } else  {
            Arrays.fill(mStretchingChildrenSizes, 0);
        }

        //measure children and calculate remainingSpace
        for (int i = 0; i < childrenCount; ++i) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            // The first pass records the weight from the layout params; later passes ignore those
            // params, whose weight this method may since have set to 0.
            Object tag = child.getTag(ORIGINAL_WEIGHT);
            float weight;
            if (tag instanceof Float) {
                weight = (float)tag;
            } else {
                weight = layoutParams.weight;
                child.setTag(ORIGINAL_WEIGHT, weight);
            }
            totalWeightSum += weight;
            if (child.getVisibility() != GONE) {
                if (isHorizontal) {
                    // UNSPECIFIED along the orientation yields the child's natural content size
                    // rather than a size squeezed to fit.
                    child.measure(MeasureSpec.makeMeasureSpec(availableSpace, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                    mStretchingChildrenSizes[i] = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                } else {
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableSpace, MeasureSpec.UNSPECIFIED));
                    mStretchingChildrenSizes[i] = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                }

                if (weight <= 0) {
                    remainingSpace -= mStretchingChildrenSizes[i];
                }
                totalChildrenWidth += mStretchingChildrenSizes[i];
            }
        }
        // With no visible content or no weighted children, there is nothing to adjust.
        if (totalChildrenWidth <= 0 || totalWeightSum <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Everything fits, so weighted children just wrap their content. Example: with 300 px
        // available, an unweighted 100 px child plus weighted children of 150 and 40 px total 290,
        // so both weighted ones wrap.
        if (totalChildrenWidth <= availableSpace) {
            for (int i = 0; i < childrenCount; ++i) {
                View child = getChildAt(i);
                float weight = getWeight(child);
                if (weight > 0 && child.getVisibility() != GONE) {
                    setWeightAndSize(isHorizontal, child, 0.0f, WRAP_CONTENT);
                }
            }
        } else {
            for (int i = 0; i < childrenCount; ++i) {
                View child = getChildAt(i);
                float weight = getWeight(child);
                if (weight > 0 && child.getVisibility() != GONE) {
                    // Each weighted child gets a share of remainingSpace in proportion to its
                    // weight. Example: 300 px available, an unweighted 100 px child and two
                    // weight-1 children of 150 and 80 px total 330, leaving 200 and a 100 px share
                    // each; the 80 px child wraps, while the 150 px child keeps weight 1 with size
                    // 0.
                    if (mStretchingChildrenSizes[i] < remainingSpace * (weight / totalWeightSum)) {
                        setWeightAndSize(isHorizontal, child, 0.0f, WRAP_CONTENT);
                    } else {
                        setWeightAndSize(isHorizontal, child, weight, 0);
                    }
                }
            }
        }
        // The normal measure now runs with the rewritten params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
