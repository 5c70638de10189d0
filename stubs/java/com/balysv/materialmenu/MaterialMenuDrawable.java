// Stand-in for material-menu's MaterialMenuDrawable (com.balysv.materialmenu, not served): a menu icon that morphs between states.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Three strokes drawn in a 24 dp box; each state places them differently and a change can animate. */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        /** 3 dp */
        REGULAR(3),
        /** 2 dp */
        THIN(2),
        /** 1 dp */
        EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int BOX_DP = 24;
    private static final long ANIMATION_DURATION_MS = 300;

    /** Stroke end points per state, as x1, y1, x2, y2 for three strokes, in a 24 by 24 box. */
    private static final float[][] SHAPES = {
            /* BURGER */ {4, 7, 20, 7, 4, 12, 20, 12, 4, 17, 20, 17},
            /* ARROW */ {5, 12, 12, 5, 5, 12, 19, 12, 5, 12, 12, 19},
            /* X */ {6, 6, 18, 18, 12, 12, 12, 12, 6, 18, 18, 6},
            /* CHECK */ {5, 13, 9.5f, 17.5f, 9.5f, 17.5f, 9.5f, 17.5f, 9.5f, 17.5f, 19, 7},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float[] current = new float[12];
    private IconState iconState = IconState.BURGER;
    private ValueAnimator animator;
    private boolean visible = true;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * density);
        paint.setColor(color);
        System.arraycopy(SHAPES[iconState.ordinal()], 0, current, 0, current.length);
    }

    public IconState getIconState() {
        return iconState;
    }

    /** Shows {@code state} at once. */
    public void setIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        iconState = state;
        System.arraycopy(SHAPES[state.ordinal()], 0, current, 0, current.length);
        invalidateSelf();
    }

    /** Morphs from the current strokes to {@code state}. */
    public void animateIconState(final IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        final float[] from = current.clone();
        final float[] to = SHAPES[state.ordinal()];
        iconState = state;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < current.length; i++) {
                    // Each end point moves in a straight line between the two states, so the
                    // frames mid-animation differ from the library's drawable, which rotates its
                    // strokes during a morph.
                    current[i] = from[i] + (to[i] - from[i]) * fraction;
                }
                invalidateSelf();
            }
        });
        animator.start();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Hides or shows the strokes; the drawable keeps its size. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        Rect bounds = getBounds();
        float box = BOX_DP * density;
        float scale = Math.min(bounds.width(), bounds.height()) / box;
        if (scale <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left + (bounds.width() - box * scale) / 2, bounds.top + (bounds.height() - box * scale) / 2);
        canvas.scale(scale * density, scale * density);
        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(strokeWidth / (scale * density));
        for (int i = 0; i < current.length; i += 4) {
            canvas.drawLine(current[i], current[i + 1], current[i + 2], current[i + 3], paint);
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (BOX_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (BOX_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
