/*
 * Checks whether a LinearLayout's children overflow the space along its orientation and, when they
 * do, either hides one chosen child or gives it weight 1, as set by two layout attributes. Each
 * onMeasure pass first restores that child's saved visibility and measures all visible children at
 * natural size. It then compares their sum plus padding with the available size, applies the
 * chosen action and runs the normal LinearLayout measure. The child's intended visibility is kept
 * in a view tag, since its real visibility is overwritten with GONE while space is short.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

/**
 * A flag-specified (see layout attributes) child element is hidden, or given weight, depending on the
 * contingency action, when the children run out of space
 *
 */

public class LinearLayoutWithOptionalChild extends LinearLayout {
    /**
     * Values of the contingency-action attribute: NONE skips all of this, WEIGHT switches the
     * optional child's weight between 0 and 1, and VISIBILITY switches it between GONE and its
     * saved visibility.
     */
    public static final int CONTINGENCY_ACTION_NONE = 0;
    public static final int CONTINGENCY_ACTION_WEIGHT = 1;
    public static final int CONTINGENCY_ACTION_VISIBILITY = 2;

    public static final Logger LOGGER = Logger.getLogger(LinearLayoutWithOptionalChild.class);

    public static boolean DEBUG = false;

    /**
     * Id of the child to act on, read from the attribute at index 1; 0 when the attribute is
     * absent.
     */
    public int mOptionalChildId;

    public int mContingencyAction;

    /**
     * Tag key for the visibility the optional child should have while space allows.
     */
    @IdRes
    public static final int VISIBILITY_KEY = R.id.linearlayout_optional_child_visibility;

    /**
     * This constructor reads no attributes, so the action stays NONE and measuring goes straight
     * to LinearLayout.
     */
    public LinearLayoutWithOptionalChild(Context context) {
        super(context);
    }

    public LinearLayoutWithOptionalChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeSet = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutWithOptionalChild);
        mOptionalChildId = attributeSet.getResourceId(1, 0);
        mContingencyAction = attributeSet.getInt(0, CONTINGENCY_ACTION_NONE);

        attributeSet.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a definite width, or with no action set, there is no overflow to react to.
        if (specMode == MeasureSpec.UNSPECIFIED || mContingencyAction == CONTINGENCY_ACTION_NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int availableSpace;
        int paddingSpace;
        // Unpack orientation
        boolean isHorizontal = (getOrientation() == HORIZONTAL);
        if (isHorizontal) {
            availableSpace = MeasureSpec.getSize(widthMeasureSpec);
            paddingSpace = getPaddingLeft() + getPaddingRight();
        } else {
            availableSpace = MeasureSpec.getSize(heightMeasureSpec);
            paddingSpace = getPaddingTop() + getPaddingBottom();
        }
        if (DEBUG) LOGGER.debug("### onMeasure(): we have this amount of space:" + availableSpace);

        // Starts at the padding so the sum can be compared directly with the full spec size.
        int childrenSum = paddingSpace;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            // In case we previously replaced the visibility value, we now re-assign the proper value again
            Object tag = childView.getTag(VISIBILITY_KEY);
            // Without this, a child hidden on an earlier, tighter pass would stay GONE and never
            // be measured again.
            if (tag instanceof Integer) {
                childView.setVisibility((int) tag);
            }

            // Do not need to measure a view that does not want to take space, anyway
            if (childView.getVisibility() != GONE) {
                // A spec of 0 is UNSPECIFIED with size 0 along the orientation, so each child
                // reports its natural size.
                measureChild(childView, isHorizontal ? 0 : widthMeasureSpec, isHorizontal ? heightMeasureSpec : 0);
                int frameSize = isHorizontal ? childView.getMeasuredWidth() : childView.getMeasuredHeight();
                childrenSum += frameSize;
                if (DEBUG) {
                    LOGGER.debug("onMeasure(): childSize:" + frameSize
                            + " layoutSize:" + (isHorizontal ? childView.getLayoutParams().width : childView.getLayoutParams().height)
                            + " childrenSize:" + childrenSum
                            + " i:" + i);
                }
            }
        }

        View optionalChild = findViewById(mOptionalChildId);
        if (optionalChild != null) {
            LayoutParams layoutParams = (LayoutParams) optionalChild.getLayoutParams();

            // Example: 300 px available, with 20 px of padding and children of 120, 100 and 90 px,
            // gives a sum of 330, so space is depleted and the optional child is hidden or
            // weighted.
            boolean availableSpaceDepleted = childrenSum > availableSpace;
            switch (mContingencyAction) {
                case CONTINGENCY_ACTION_NONE: //unreachable
                    break;
                case CONTINGENCY_ACTION_WEIGHT:
                    // With weight 1 the optional child is the one the normal measure shrinks;
                    // weight 0 gives back its natural size once everything fits.
                    layoutParams.weight = availableSpaceDepleted ? 1 : 0;
                    optionalChild.setLayoutParams(layoutParams);
                    break;
                case CONTINGENCY_ACTION_VISIBILITY:
                    // Check if there is custom data for the 'visible' value
                    int visibility = View.VISIBLE;
                    Object customVisibility = optionalChild.getTag(VISIBILITY_KEY);

                    // If there is valid data at that tag we use it, otherwise we our default above applies
                    if (customVisibility instanceof Integer) {
                        visibility = (int) customVisibility;
                    } else {
                        // The first use stores VISIBLE, so later passes restore VISIBLE rather
                        // than a GONE set here.
                        optionalChild.setTag(VISIBILITY_KEY, visibility);
                    }
                    optionalChild.setVisibility(availableSpaceDepleted ? View.GONE : visibility);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
