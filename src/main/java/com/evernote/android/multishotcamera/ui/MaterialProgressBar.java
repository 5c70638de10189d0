/*
 * Draws an endlessly spinning arc that grows and shrinks, sized to the view. The view owns a
 * CircularProgressDrawable and registers itself as its callback, so the drawable's invalidateSelf
 * redraws the view; the arc is drawn on top of the normal view content. checkStart runs the
 * animation only while the view is visible with alpha above 0, and it is called on construction,
 * attach, visibility changes and alpha changes. Detaching always stops the animation. Inside the
 * drawable, two infinite animators drive a global rotation angle and a sweep value, and each
 * repeat of the sweep flips between a growing and a shrinking arc.
 */
package com.evernote.android.multishotcamera.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.ViewUtil;

/**
 * This class implements a material indeterminate circle in a view. It is similar to an indeterminate {@link android.widget.ProgressBar}, but
 * in a form of a {@link View}.
 */
public class MaterialProgressBar extends View {

    private CircularProgressDrawable mDrawable;
    /**
     * Preferred size of 60dp for both sides, used by onMeasure.
     */
    private int mMinSize;

    public MaterialProgressBar(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    private void checkStart() {
        if (mDrawable != null) {
            // Checked on every trigger; start and stop are both no-ops when the drawable is
            // already in that state.
            if (getVisibility() == VISIBLE && getAlpha() > 0) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Default arc color, replaced by the amsc_color attribute when the layout sets one.
        int color = Color.parseColor("#00A82D");
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.amsc_MaterialProgressBar, defStyleAttr, defStyleRes);
                color = typedArray.getColor(R.styleable.amsc_MaterialProgressBar_amsc_color, color);
            } finally {
                if (typedArray != null) {
                    // Recycled in finally, so the styled attribute array is returned even if
                    // reading the color throws.
                    typedArray.recycle();
                }
            }
        }

        mDrawable = new CircularProgressDrawable(color);
        // Must be set before starting, so that the drawable's invalidateSelf calls reach this
        // view.
        mDrawable.setCallback(this);
        checkStart();

        mMinSize = ViewUtil.dpToPixels(getContext(), 60f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the arc sits above any background.
        mDrawable.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching, so the infinite animators do not keep running for a view that
        // is off screen.
        mDrawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSizeAndState uses 60dp when the spec is unspecified, caps it at an at-most limit
        // and replaces it with an exact size.
        int w = resolveSizeAndState(mMinSize, widthMeasureSpec, 0);
        int h = resolveSizeAndState(mMinSize, heightMeasureSpec, 0);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        checkStart();
        return super.onSetAlpha(alpha);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds follow the full view size; the drawable itself centers a circle inside them.
        mDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkStart();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        checkStart();
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // The platform forwards a drawable's invalidation to the view only when this returns true
        // for that drawable, so the arc would not redraw without it.
        return who == mDrawable || super.verifyDrawable(who);
    }

    public static class CircularProgressDrawable extends Drawable implements Animatable {

        private Paint mPaint;
        /**
         * Square rectangle for the circle, computed in onBoundsChange and used by drawArc.
         */
        private final RectF mBounds = new RectF();

        private ObjectAnimator mObjectAnimatorSweep;
        private ObjectAnimator mObjectAnimatorAngle;

        /**
         * Subtracted from the start angle. It moves by 60 degrees each time a new growing phase
         * begins, so the arc does not jump.
         */
        private float mCurrentGlobalAngleOffset;
        private float mCurrentGlobalAngle;
        private float mCurrentSweepAngle;

        private static final Interpolator ANGLE_INTERPOLATOR = new LinearInterpolator();
        private static final Interpolator SWEEP_INTERPOLATOR = new DecelerateInterpolator();

        private static final int ANGLE_ANIMATOR_DURATION = 2300;
        private static final int SWEEP_ANIMATOR_DURATION = 800;
        private static final int MIN_SWEEP_ANGLE = 30;

        private boolean mRunning;
        /**
         * False at first, so the first sweep cycle shrinks the arc from 330 to 30 degrees.
         */
        private boolean mModeAppearing;

        private Property<CircularProgressDrawable, Float> mAngleProperty = new Property<CircularProgressDrawable, Float>(Float.class, "angle") {
            @Override
            public Float get(CircularProgressDrawable object) {
                return object.getCurrentGlobalAngle();
            }

            @Override
            public void set(CircularProgressDrawable object, Float value) {
                object.setCurrentGlobalAngle(value);
            }
        };

        private Property<CircularProgressDrawable, Float> mSweepProperty = new Property<CircularProgressDrawable, Float>(Float.class, "arc") {
            @Override
            public Float get(CircularProgressDrawable object) {
                return object.getCurrentSweepAngle();
            }

            @Override
            public void set(CircularProgressDrawable object, Float value) {
                object.setCurrentSweepAngle(value);
            }
        };

        public CircularProgressDrawable(int color) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(color);
            setupAnimations();
        }

        private void setupAnimations() {
            // Only the end value is given, so each run starts from the current angle. The linear
            // interpolator gives a steady full turn every 2300 ms.
            mObjectAnimatorAngle = ObjectAnimator.ofFloat(this, mAngleProperty, 360f);
            mObjectAnimatorAngle.setInterpolator(ANGLE_INTERPOLATOR);
            mObjectAnimatorAngle.setDuration(ANGLE_ANIMATOR_DURATION);
            mObjectAnimatorAngle.setRepeatMode(ValueAnimator.RESTART);
            mObjectAnimatorAngle.setRepeatCount(ValueAnimator.INFINITE);

            // The sweep value goes from 0 to 300 every 800 ms with deceleration, and each repeat
            // starts a phase of the other mode.
            mObjectAnimatorSweep = ObjectAnimator.ofFloat(this, mSweepProperty, 300f);
            mObjectAnimatorSweep.setInterpolator(SWEEP_INTERPOLATOR);
            mObjectAnimatorSweep.setDuration(SWEEP_ANIMATOR_DURATION);
            mObjectAnimatorSweep.setRepeatMode(ValueAnimator.RESTART);
            mObjectAnimatorSweep.setRepeatCount(ValueAnimator.INFINITE);
            mObjectAnimatorSweep.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    toggleAppearingMode();
                }
            });
        }

        private void toggleAppearingMode() {
            mModeAppearing = !mModeAppearing;

            if (mModeAppearing) {
                // Keeps the arc continuous. A shrinking phase ends with its start at G - O + 300
                // and 30 degrees swept. After the offset grows by 60, the growing phase starts at
                // G - O - 60, which is the same angle modulo 360.
                mCurrentGlobalAngleOffset = (mCurrentGlobalAngleOffset + MIN_SWEEP_ANGLE * 2) % 360f;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            float startAngle = mCurrentGlobalAngle - mCurrentGlobalAngleOffset;
            float sweepAngle;

            // Shrinking: the start moves forward by the sweep while the end stays at start + 330,
            // so the arc runs from 330 degrees down to 30.
            if (!mModeAppearing) {
                startAngle += mCurrentSweepAngle;
                sweepAngle = 360f - mCurrentSweepAngle - MIN_SWEEP_ANGLE;
            } else {
                // Growing: the start stays fixed and the arc grows from 30 to 330 degrees, which
                // matches the first frame of the shrinking phase when the mode flips.
                sweepAngle = MIN_SWEEP_ANGLE + mCurrentSweepAngle;
            }

            canvas.drawArc(mBounds, startAngle, sweepAngle, false, mPaint);
        }

        public float getCurrentGlobalAngle() {
            return mCurrentGlobalAngle;
        }

        public float getCurrentSweepAngle() {
            return mCurrentSweepAngle;
        }

        @Override
        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // Integer division: bounds 180 px wide give a 6 px stroke, and widths under 30 px give
            // 0, which Paint draws as a hairline.
            float strokeWidth = bounds.width() / 30;
            mPaint.setStrokeWidth(strokeWidth);

            // Each side is pulled in by half the stroke plus 0.5 px, so the stroke stays inside
            // the bounds. For 180x180, the circle runs from 3.5 to 176.5.
            int size = Math.min(bounds.width(), bounds.height()) / 2;
            mBounds.left = bounds.exactCenterX() - size + strokeWidth / 2f + 0.5f;
            mBounds.right = bounds.exactCenterX() + size - strokeWidth / 2f - 0.5f;
            mBounds.top = bounds.exactCenterY() - size + strokeWidth / 2f + 0.5f;
            mBounds.bottom = bounds.exactCenterY() + size - strokeWidth / 2f - 0.5f;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        public void setCurrentGlobalAngle(float currentGlobalAngle) {
            this.mCurrentGlobalAngle = currentGlobalAngle;
            // Each animator frame redraws through the view registered as callback.
            invalidateSelf();
        }

        public void setCurrentSweepAngle(float currentSweepAngle) {
            this.mCurrentSweepAngle = currentSweepAngle;
            invalidateSelf();
        }

        @Override
        public void start() {
            // Repeated start calls are ignored, so the animators are not restarted mid-cycle.
            if (mRunning) {
                return;
            }

            mRunning = true;
            mObjectAnimatorAngle.start();
            mObjectAnimatorSweep.start();
            invalidateSelf();
        }

        @Override
        public void stop() {
            if (!mRunning) {
                return;
            }

            mRunning = false;
            // Cancelling leaves the angle and sweep at their last values.
            mObjectAnimatorAngle.cancel();
            mObjectAnimatorSweep.cancel();
            invalidateSelf();
        }
    }
}
