/*
 * Implements Drawer by filling rectangles with one anti-aliased fill paint built in the
 * constructor. The left and right strips reach mHeight beyond the item's top and bottom, so they
 * also fill the corner squares. The top and bottom strips span only the item's own width.
 */
package com.obnevio.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * Fills a strip of width (left/right) or height (top/bottom) pixels around each item with one
 * colour. The strips run over the item's offsets, so neighbouring strips meet.
 */
public class ColorDrawer extends Drawer {

    public final Paint mPaint;
    public final int mWidth;
    public final int mHeight;

    public ColorDrawer(@ColorInt int color, int width, int height) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void drawLeft(View view, Canvas canvas) {
        // For example, a view at left 100, top 50 and bottom 150, with width 10 and height 4, gets
        // the rect (90, 46, 100, 154).
        int left = view.getLeft() - mWidth;
        int top = view.getTop() - mHeight;
        canvas.drawRect(left, top, view.getLeft(), view.getBottom() + mHeight, mPaint);
    }

    @Override
    public void drawTop(View view, Canvas canvas) {
        int left = view.getLeft();
        int top = view.getTop() - mHeight;
        canvas.drawRect(left, top, view.getRight(), view.getTop(), mPaint);
    }

    @Override
    public void drawRight(View view, Canvas canvas) {
        int top = view.getTop() - mHeight;
        canvas.drawRect(view.getRight(), top, view.getRight() + mWidth, view.getBottom() + mHeight, mPaint);
    }

    @Override
    public void drawBottom(View view, Canvas canvas) {
        canvas.drawRect(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + mHeight, mPaint);
    }
}
