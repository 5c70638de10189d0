/*
 * Clips its child views to a rounded rectangle that can be animated from the full bounds toward a
 * circle, fitted around the bitmap shown by a child BitmapTransitionView. When attached to a
 * window it finds that child, and on each draw it derives the displayed bitmap's on-screen size
 * and centering offsets from it. The circle progress, set through the accessors, controls how far
 * the rectangle is inset and rounded. Changing the progress invalidates the view, so the next
 * dispatchDraw rebuilds the clip path from the current progress and bitmap.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;

public class ClipContainer extends FrameLayout {
    /**
     * Last BitmapTransitionView child found on attach; stays null when there is none, and the clip
     * then covers the whole container.
     */
    public BitmapTransitionView mBitmapTransitionView;
    /**
     * Animation amount, where 0 means no inset and square corners and 1 means full inset with
     * corner radius equal to half the shorter side.
     */
    public float mCircleProgress;
    /**
     * Path and rectangle are reused on every draw to avoid allocating during drawing.
     */
    public Path mPath;
    public RectF mRect;

    public ClipContainer(Context context) {
        super(context);
        this.constructor(context, null, 0, 0);
    }

    public ClipContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.constructor(context, attributeSet, 0, 0);
    }

    public ClipContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.constructor(context, attributeSet, defStyleAttr, 0);
    }

    public ClipContainer(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.constructor(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Shared setup called by each public constructor after the superclass constructor has run.
     */
    public void constructor(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.mPath = new Path();
        this.mRect = new RectF();
    }

    /**
     * Clips the children to a rounded rectangle that shrinks towards a circle around the
     * displayed bitmap as the circle progress goes from 0 to 1.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        float bitmapScale;
        int offsetY;
        int offsetX;
        this.mPath.reset();
        int width = getWidth();
        int height = getHeight();
        BitmapTransitionView bitmapTransitionView = this.mBitmapTransitionView;
        if (bitmapTransitionView != null) {
            // Prefers the second bitmap and falls back to the first, so the clip follows whichever
            // bitmap is currently available.
            Bitmap secondBitmap = bitmapTransitionView.getSecondBitmap();
            if (secondBitmap == null) {
                secondBitmap = this.mBitmapTransitionView.getFirstBitmap();
            }
            if (secondBitmap != null) {
                // Fit-inside scale, for example a 500x500 bitmap in a 1000x800 view gives min(2,
                // 1.6) = 1.6, so the shown size is 800x800.
                float min = Math.min(((float) this.mBitmapTransitionView.getWidth()) / ((float) secondBitmap.getWidth()), ((float) this.mBitmapTransitionView.getHeight()) / ((float) secondBitmap.getHeight()));
                int width2 = (int) (((float) secondBitmap.getWidth()) * min);
                int height2 = (int) (((float) secondBitmap.getHeight()) * min);
                // Centering offsets within this container, for example (1000 - 800) / 2 = 100
                // horizontally and 0 vertically for the sizes above.
                offsetX = (width - width2) / 2;
                offsetY = (height - height2) / 2;
                bitmapScale = this.mBitmapTransitionView.getBitmapScale();
                width = width2;
                height = height2;
            } else {
                bitmapScale = 1.0f;
                offsetY = 0;
                offsetX = 0;
            }
        } else {
            bitmapScale = 1.0f;
            offsetY = 0;
            offsetX = 0;
        }
        float radius = ((float) Math.min(width, height)) / 2.0f;
        float progress = this.mCircleProgress;
        float cornerRadius = radius * progress;
        // Insets shrink the rectangle toward a square of side 2 * radius * bitmapScale; with an
        // 800x800 area, scale 1 and progress 0.5 the inset is 0 and the corner radius is 200.
        float insetX = (((((float) width) / 2.0f) - (radius * bitmapScale)) * progress);
        float insetY = (((((float) height) / 2.0f) - (radius * bitmapScale)) * progress);
        this.mRect.set(insetX + ((float) offsetX), insetY + ((float) offsetY), ((float) width) - insetX + ((float) offsetX), ((float) height) - insetY + ((float) offsetY));
        this.mPath.addRoundRect(this.mRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is applied before the children draw, so every child is masked by the same
        // shape.
        canvas.clipPath(this.mPath);
        // Exceptions thrown while drawing the children are logged rather than propagated out of
        // the draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Keep
    public void setCircleProgress(float progress) {
        // Redraws only when the value actually changes, so setting the same progress again causes
        // no invalidation.
        if (this.mCircleProgress != progress) {
            this.mCircleProgress = progress;
            invalidate();
        }
    }

    @Keep
    public float getCircleProgress() {
        return this.mCircleProgress;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scans the children from last to first and keeps the first match, which is the topmost
        // BitmapTransitionView.
        int childCount = getChildCount() - 1;
        while (true) {
            if (childCount < 0) {
                break;
            }
            View childAt = getChildAt(childCount);
            if (childAt instanceof BitmapTransitionView) {
                this.mBitmapTransitionView = (BitmapTransitionView) childAt;
                break;
            }
            childCount--;
        }
    }
}
