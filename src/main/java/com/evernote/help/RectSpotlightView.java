/*
 * Draws a spotlight overlay whose spotlights are rectangles. All three constructors call init,
 * which converts the stroke sizes to pixels and prepares one outline paint and one rectangle that
 * are reused on every draw. onDraw draws each spotlight drawable, fills the whole canvas with the
 * inherited background paint over them, and then, when both outline flags are set, strokes an
 * enlarged rectangle around each spotlight that is kept inside the canvas. After the first draw it
 * notifies the spotlight dialog once, except in the layout editor.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.IdRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

/**
 * Overlay view used to put spotlights on part of the screen.
 */
public class RectSpotlightView extends SpotlightView {

    public static final Logger LOGGER = Logger.getLogger(RectSpotlightView.class);

    public Paint mOutlinePaint;
    public Rect mOuterRect;
    public int mStrokeWidth;
    public int mOutlineColor;
    public int mStrokeOffset;

    /**
     * Stroke sizes in density-independent units; init multiplies them by the display density to
     * get pixels.
     */
    public final int STROKE_WIDTH = 3;
    public final int STROKE_WIDTH_OFFSET = 1;

    public RectSpotlightView(Context context) {
        super(context);
        init(context);
    }

    public RectSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RectSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {

        final float density = Utils.getDisplayDensity();
        // Casts truncate, so at density 2.0 the offset is 2 px and the width 6 px, while at
        // density 0.25 the width would be 0.
        mStrokeOffset = (int) (STROKE_WIDTH_OFFSET * density);
        mStrokeWidth = (int) (STROKE_WIDTH * density);
        // A zero-width stroke would not give the fixed thickness wanted here, so the width is
        // clamped to at least 1 px.
        if (mStrokeWidth == 0) {
            mStrokeWidth = 1;
        }

        mOutlineColor = 0xff2dbe60;

        mOutlinePaint = new Paint();
        mOutlinePaint.setColor(mOutlineColor);
        mOutlinePaint.setStrokeWidth(mStrokeWidth);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOuterRect = new Rect();
    }

    @Override
    public void drawInnerShadow(Drawable d, Canvas canvas) {
        final Rect dRect = d.getBounds();
        GradientDrawable spotlightGradient = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.spotlight);
        int w = dRect.width();
        int h = dRect.height();
        // The gradient radius is half the diagonal of the spotlight bounds, so a 300x400 rect
        // gives a radius of 250 that reaches its corners.
        final int gradDist = (int) ((float) Math.sqrt(w * w + h * h) / 2);
        if (spotlightGradient != null) {
            spotlightGradient.setBounds(dRect);
            // A zero-sized spotlight gives a radius of 0, and then nothing is drawn.
            if (gradDist > 0) {
                spotlightGradient.setGradientRadius(gradDist);
                spotlightGradient.draw(canvas);
            }
        }
    }

    public void drawOuterGlow(Drawable d, Canvas canvas) {
        final Rect dRect = d.getBounds();

        // The outline grows by a fifth of the width and a sixth of the height, split evenly
        // between the two sides; a 100x60 rect at (10,5) gives (0,0,120,70).
        int glowInsetW = dRect.width() / 5;
        int glowInsetH = dRect.height() / 6;
        int glowL = dRect.left - glowInsetW / 2;
        int glowT = dRect.top - glowInsetH / 2;
        int glowR = dRect.right + glowInsetW / 2;
        int glowB = dRect.bottom + glowInsetH / 2;

        // Shrink the outline symmetrically so it stays inside the canvas
        int leftFix = 0;
        int topFix = 0;
        // Each fix is how far the glow passes mStrokeOffset on one side; with an offset of 2, the
        // example above gets leftFix and topFix of 2.
        if (glowL < mStrokeOffset) {
            leftFix = mStrokeOffset - glowL;
        }
        if (glowT < mStrokeOffset) {
            topFix = mStrokeOffset - glowT;
        }

        int compW = canvas.getWidth() - mStrokeOffset;
        if (glowR > compW) {
            int extra = glowR - compW;
            // Only the larger overflow on each axis is kept, and it is taken off both sides, so
            // the outline shrinks around the same centre.
            if (extra > leftFix) {
                leftFix = extra;
            }
        }

        int compH = canvas.getHeight() - mStrokeOffset;
        if (glowB > compH) {
            int extra = glowB - compH;
            if (extra > topFix) {
                topFix = extra;
            }
        }

        // The example ends as (2,2,118,68), which keeps the stroke inside the canvas edges.
        mOuterRect.set(glowL + leftFix, glowT + topFix, glowR - leftFix, glowB - topFix);
        canvas.drawRect(mOuterRect, mOutlinePaint);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Draw the spotlight drawables first
        for (Spotlight s : mSpotlights) {
            final Drawable d = s.mDrawable;
            if (d != null) {
                d.draw(canvas);
            }
        }

        // Draw the background paint over them
        canvas.drawPaint(mPaint);

        // Draw outlines iterating through spotlights
        for (Spotlight s : mSpotlights) {
            final Drawable d = s.mDrawable;
            if (d != null && mDrawOutline && mOutlineState) {
                drawOuterGlow(d, canvas);
            }
        }
        // The dialog callback is skipped in edit mode, where there is no running dialog to notify.
        if (mFirstDraw) {
            LOGGER.debug("first draw");
            mFirstDraw = false;

            if (!isInEditMode()) {
                mSpotlightDialog.firstSpotlightDraw();
            }
        }
    }

    /**
     * Uses a plain rectangle ShapeDrawable unless a drawable is passed in; pickerView is null
     * except in the five-argument constructor.
     */
    public static class RectSpotlight extends Spotlight {

        public RectSpotlight(Activity activity, @IdRes int spotlightId) {
            super(activity, null, new ShapeDrawable(new RectShape()), null, spotlightId);
        }

        public RectSpotlight(Activity activity, View view, @IdRes int spotlightId) {
            super(activity, view, new ShapeDrawable(new RectShape()), null, spotlightId);
        }

        public RectSpotlight(Activity activity, View view, Drawable drawable, @IdRes int spotlightId) {
            super(activity, view, drawable, null, spotlightId);
        }

        public RectSpotlight(Activity activity, View view, Drawable drawable, AdapterView pickerView, @IdRes int spotlightId) {
            super(activity, view, drawable, pickerView, spotlightId);
        }

        @Override
        public void initDrawable() {
            initDrawable(0, 0, 0, 0, false);
        }

    }

}
