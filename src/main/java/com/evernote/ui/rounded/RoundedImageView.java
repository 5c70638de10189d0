/*
 * The setters only store the shape and border fields and call invalidate, and onDraw reads them on
 * the next draw, so nothing is computed ahead of time. onDraw fills the shared mRect and mClipPath
 * from the current size, clips the canvas between save and restore, and lets AppCompatImageView
 * draw the image inside the clip. Only then does it stroke the border, so the border is never
 * clipped. drawBorder refills mRect with its own inset bounds, so it must run after the clip path
 * has been built.
 */
package com.evernote.ui.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that clips its content to an oval or to a rectangle with rounded corners.
 * With neither set it draws like a plain ImageView. A border of positive width is stroked along the same shape.
 */
public class RoundedImageView extends AppCompatImageView {

    public boolean mOval;
    public float mCornerRadius;
    public final RectF mRect = new RectF();
    public final Path mClipPath = new Path();
    public float mBorderWidth;
    public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        // Stroke style makes the border an outline instead of a filled shape covering the image.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips the image to the oval inscribed in the view bounds; takes precedence over the corner radius.
     */
    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    /**
     * Rounds the corners by the dimension given as a resource id.
     */
    public void setCornerRadius(@DimenRes int radiusRes) {
        // getDimension returns pixels scaled for the screen density, so the radius is in the same
        // unit as the border width.
        mCornerRadius = getResources().getDimension(radiusRes);
        invalidate();
    }

    /**
     * Width in pixels of the border drawn inside the view bounds; 0 draws none.
     */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(@ColorInt int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // With no shape set no clip is applied, but a positive border is still drawn; it has
        // square corners because drawBorder clamps the radius to 0.
        if (!mOval && mCornerRadius <= 0) {
            super.onDraw(canvas);
            drawBorder(canvas);
            return;
        }
        // The path is rebuilt on every draw, so the clip follows size changes without any extra
        // hook.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // save and restore keep the clip on the image alone; without restore, the border and any
        // later drawing on this canvas would be clipped too.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        drawBorder(canvas);
    }

    /**
     * Strokes the border along the clip shape, inset by half its width so that it stays inside the bounds.
     */
    public void drawBorder(@NonNull Canvas canvas) {
        if (mBorderWidth <= 0) {
            return;
        }
        float half = mBorderWidth / 2f;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        if (mOval) {
            canvas.drawOval(mRect, mBorderPaint);
        } else {
            // Example: border width 4 and corner radius 10 give half 2 and a stroke radius of 8,
            // which puts the stroke's outer edge on the clip's 10-pixel curve; a radius smaller
            // than half is clamped to 0.
            float radius = Math.max(0f, mCornerRadius - half);
            canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        }
    }
}
