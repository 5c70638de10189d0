/*
 * Insets every RecyclerView item by half the requested width and height on each side and paints
 * those margins with a solid color through a ColorDrawer. Because neighbouring items each add
 * their half, the gap between two items equals the full requested size.
 */
package com.obnevio.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class Api21ItemDivider extends Divider {

    public final int mWidth;
    public final int mHeight;
    public final Drawer mDrawer;

    public Api21ItemDivider(@ColorInt int color) {
        // Default 4 by 4 gives 2 on each side of every item.
        this(color, 4, 4);
    }

    public Api21ItemDivider(@ColorInt int color, int width, int height) {
        // Halving lets two neighbours add up to the full gap; an odd width of 5 becomes
        // Math.round(2.5f), which is 3.
        mWidth = Math.round((float) width / 2);
        mHeight = Math.round((float) height / 2);
        mDrawer = new ColorDrawer(color, mWidth, mHeight);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mWidth, mHeight, mWidth, mHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Only children the layout manager currently holds are drawn, one item's four edges at a
        // time.
        final int childCount = lm.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = lm.getChildAt(i);
            mDrawer.drawLeft(child, canvas);
            mDrawer.drawTop(child, canvas);
            mDrawer.drawRight(child, canvas);
            mDrawer.drawBottom(child, canvas);
        }
        canvas.restore();
    }

}
