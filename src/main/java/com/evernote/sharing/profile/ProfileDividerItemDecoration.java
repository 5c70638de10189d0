/*
 * Uses two RecyclerView hooks over the same rule: getItemOffsets opens a gap after each non-last
 * item as thick as the drawable, and onDraw paints the drawable into that gap. Both ask isLast, so
 * the last item and detached views get neither a gap nor a divider. A null drawable turns both
 * hooks off.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable divider after every item but the last, inset from both list edges (for a
 * vertical list: from left and right; for a horizontal one: from top and bottom).
 */
public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * May be null; every method treats null as "no divider, no gap".
     */
    private final Drawable mDivider;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is handled as horizontal.
     */
    private final int mOrientation;
    /**
     * Both insets are in pixels and are measured from the parent's padding, not from its outer
     * edge.
     */
    private final int mStartInsetPx;
    private final int mEndInsetPx;

    public ProfileDividerItemDecoration(Context context, int orientation, @DrawableRes int dividerRes,
                                        int startInsetPx, int endInsetPx) {
        mDivider = ContextCompat.getDrawable(context, dividerRes);
        mOrientation = orientation;
        mStartInsetPx = startInsetPx;
        mEndInsetPx = endInsetPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The last item, and a view with no adapter position, get an empty offset, so no trailing
        // gap is left after the list.
        if (mDivider == null || isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The gap has the drawable's intrinsic size; a divider 1 px high adds 1 px below each
            // item. A drawable with no intrinsic height (-1) would give a negative offset.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only attached children are visited, so dividers are drawn just for the items on screen.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the bottom margin and the rounded translation keeps the divider under the
                // item while it moves in an animation.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Spans from the left padding plus start inset to the width minus the right
                // padding and end inset; with width 400, padding 16 on each side and insets 24 and
                // 8, that is 40 to 376.
                mDivider.setBounds(parent.getPaddingLeft() + mStartInsetPx, top,
                        parent.getWidth() - parent.getPaddingRight() - mEndInsetPx,
                        top + mDivider.getIntrinsicHeight());
            } else {
                // The horizontal case mirrors the vertical one: the divider starts right of the
                // item's margin and fills the item's translated edge.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mStartInsetPx,
                        left + mDivider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom() - mEndInsetPx);
            }
            mDivider.draw(c);
        }
    }

    /**
     * An item counts as last when it is at the final adapter position or has no position, as views
     * do while they are being removed.
     */
    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With zero items, getItemCount() - 1 is -1, which matches no real position.
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }
}
