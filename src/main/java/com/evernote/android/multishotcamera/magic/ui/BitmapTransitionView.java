/*
 * Draws a bitmap scaled to the view's size and cross-fades or resizes it into a second bitmap as a
 * 0–1 progress value is animated. getScale turns the size stored by onSizeChanged and the scale
 * type into the factor that drawing, the size getters, the outline and rotation all use. animateTo
 * sets the second bitmap and animates progress. With exchange enabled, the second bitmap becomes
 * the first when that animation ends. rotate turns the whole view and rescales it so the rotated
 * bitmap still fits. An outline provider gives an outline matching the first bitmap, and the
 * bitmaps and their rotation are saved in a Bundle.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Keep;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.MathUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class BitmapTransitionView extends View {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same keys.
     */
    private static final String SUPER_STATE = "SUPER_STATE";
    private static final String FIRST_BITMAP = "FIRST_BITMAP";
    private static final String SECOND_BITMAP = "SECOND_BITMAP";
    private static final String FIRST_BITMAP_ROTATION = "FIRST_BITMAP_ROTATION";

    private static final boolean DEBUG_EMPTY_VIEW = false;

    /**
     * Read and cleared by the next onSizeChanged, so it decides whether only the next size-driven
     * rotation is animated.
     */
    private boolean mForceAnimationOnSizeChanged;

    public static final int CENTER_CROP = 0;
    public static final int CENTER_INSIDE = 1;

    /**
     * Marks int parameters that take CENTER_CROP or CENTER_INSIDE; getScale throws for any other
     * value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    private Bitmap mFirstBitmap;
    private Bitmap mSecondBitmap;
    /**
     * 0 shows only the first bitmap and 1 only the second; setProgress rejects values outside this
     * range.
     */
    private float mProgress;

    private Paint mProgressPaint;
    private Matrix mMatrix;

    /**
     * When true, animateTo makes the second bitmap the first one once its animation ends.
     */
    private boolean mExchangeBitmaps;
    private boolean mFadingTransitionEnforced;
    /**
     * Multiplied into every factor getScale returns.
     */
    private float mBitmapScale;
    private boolean mOutlineEnabled;
    /**
     * Set the first time getOutline produces a rectangle, so the outline fades in only once until
     * it is hidden again.
     */
    private boolean mOutlineVisible;
    private float mOutlineAlpha;
    private boolean mAlignCenter;
    private int mScaleType;
    private boolean mCropToPadding;
    /**
     * Fade-in duration in milliseconds for the first bitmap set on an empty view; 0 turns the fade
     * off.
     */
    private int mBitmapLoadDuration;
    /**
     * Set by setFirstBitmap and cleared by onDraw, which starts the fade from the alpha of 0 set
     * there.
     */
    private boolean mHasPendingLoadAnimation;

    private ObjectAnimator mProgressAnimator;
    private ObjectAnimator mOutlineAnimator;
    private boolean mSecondFadingEdge;

    /**
     * Last normalized angle passed to rotate; onSizeChanged applies it again because the fitting
     * scale depends on the view size.
     */
    private int mTargetRotation;
    /**
     * Degrees the first bitmap is drawn turned by; only 90 and 270 swap its width and height for
     * measuring.
     */
    private int mFirstBitmapRotation;

    /**
     * View size from onSizeChanged; both stay 0 before layout, which makes getScale return 0.
     */
    private int mWidth;
    private int mHeight;

    public BitmapTransitionView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public BitmapTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public BitmapTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public BitmapTransitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fades the view from alpha 0 to 1 over mBitmapLoadDuration.
     */
    private void playInitialLoadAnimation() {
        AnimatorCompat.from(this)
            .withLayer()
            .alpha(1.0f)
            .setInterpolator(new AccelerateInterpolator())
            .setDuration(mBitmapLoadDuration);
    }

    /**
     * The single-value ofFloat starts at the current getOutlineAlpha value and calls
     * setOutlineAlpha by reflection on each frame.
     */
    public void animateOutlineAlpha() {
        cancelOutlineAnimation();

        mOutlineAnimator = ObjectAnimator.ofFloat(this, "outlineAlpha", 1f);
        mOutlineAnimator.setDuration(200);
        mOutlineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mOutlineAnimator.start();
    }

    /**
     * Resizes without fading the first bitmap unless mFadingTransitionEnforced is set.
     */
    public void animateTo(Bitmap secondBitmap, long duration) {
        animateTo(secondBitmap, duration, false);
    }

    public void cancelOutlineAnimation() {
        if (mOutlineAnimator != null) {
            mOutlineAnimator.cancel();
            mOutlineAnimator = null;
        }
    }

    //CHECKSTYLE:OFF
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr,
         int defStyleRes) {
        //CHECKSTYLE:ON
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Shared setup for all four constructors: these defaults apply unless the XML attributes
        // override them.
        mMatrix = new Matrix();

        // Gives the layout editor a placeholder bitmap so the preview is not empty.
        if (isInEditMode()) {
            mFirstBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.amsc_cam_camera);
        }

        // default values
        mExchangeBitmaps = true;
        mFadingTransitionEnforced = false;
        mBitmapScale = 1f;
        mOutlineEnabled = false;
        mAlignCenter = true;
        mScaleType = CENTER_INSIDE;
        mCropToPadding = false;
        mBitmapLoadDuration = 0;

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.amsc_BitmapTransitionView);
                mExchangeBitmaps = a.getBoolean(R.styleable.amsc_BitmapTransitionView_amsc_exchange_bitmaps, mExchangeBitmaps);
                mFadingTransitionEnforced = a.getBoolean(R.styleable.amsc_BitmapTransitionView_amsc_fading_transition_enforced, mFadingTransitionEnforced);
                mBitmapScale = a.getFloat(R.styleable.amsc_BitmapTransitionView_amsc_bitmap_scale, mBitmapScale);
                mOutlineEnabled = a.getBoolean(R.styleable.amsc_BitmapTransitionView_amsc_outline_enabled, mOutlineEnabled);
                mAlignCenter = a.getBoolean(R.styleable.amsc_BitmapTransitionView_amsc_align_center, mAlignCenter);
                mScaleType = a.getInt(R.styleable.amsc_BitmapTransitionView_amsc_scale_type, mScaleType);
                mCropToPadding = a.getBoolean(R.styleable.amsc_BitmapTransitionView_amsc_crop_to_padding, mCropToPadding);
                mBitmapLoadDuration = a.getInt(R.styleable.amsc_BitmapTransitionView_amsc_bitmap_load_duration, mBitmapLoadDuration);
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }

    public float getBitmapScale() {
        return mBitmapScale;
    }

    public Bitmap getFirstBitmap() {
        return mFirstBitmap;
    }

    /**
     * Uses the rotated size of the first bitmap. For example, a 400x300 bitmap at 90° in a 600x800
     * CENTER_INSIDE view gives 300x400 and a scale of min(2, 2) = 2, so the height is 800. A first
     * bitmap must be set.
     */
    public int getFirstBitmapHeight() {
        int firstBitmapWidth = getFirstBitmapWidthUnscaled();
        int firstBitmapHeight = getFirstBitmapHeightUnscaled();
        return (int) (firstBitmapHeight * getScale(firstBitmapWidth, firstBitmapHeight));
    }

    public int getFirstBitmapHeightUnscaled() {
        boolean swap = mFirstBitmapRotation == 90 || mFirstBitmapRotation == 270;
        return swap ? mFirstBitmap.getWidth() : mFirstBitmap.getHeight();
    }

    public int getFirstBitmapWidth() {
        int firstBitmapWidth = getFirstBitmapWidthUnscaled();
        int firstBitmapHeight = getFirstBitmapHeightUnscaled();
        return (int) (firstBitmapWidth * getScale(firstBitmapWidth, firstBitmapHeight));
    }

    public int getFirstBitmapWidthUnscaled() {
        boolean swap = mFirstBitmapRotation == 90 || mFirstBitmapRotation == 270;
        return swap ? mFirstBitmap.getHeight() : mFirstBitmap.getWidth();
    }

    @Keep
    public float getOutlineAlpha() {
        return mOutlineAlpha;
    }

    @Keep
    public float getProgress() {
        return mProgress;
    }

    public float getScale(Bitmap bitmap) {
        return getScale(bitmap.getWidth(), bitmap.getHeight());
    }

    public int getScaleType() {
        return mScaleType;
    }

    public Bitmap getSecondBitmap() {
        return mSecondBitmap;
    }

    public int getSecondBitmapHeight() {
        int secondBitmapWidth = getSecondBitmapWidthUnscaled();
        int secondBitmapHeight = getSecondBitmapHeightUnscaled();

        return (int) (secondBitmapHeight * getScale(secondBitmapWidth, secondBitmapHeight));
    }

    /**
     * The second bitmap is never rotated, so its raw height is used; without one, the first
     * bitmap's rotated height is used.
     */
    public int getSecondBitmapHeightUnscaled() {
        return mSecondBitmap != null ? mSecondBitmap.getHeight() : getFirstBitmapHeightUnscaled();
    }

    public int getSecondBitmapWidth() {
        int secondBitmapWidth = getSecondBitmapWidthUnscaled();
        int secondBitmapHeight = getSecondBitmapHeightUnscaled();

        return (int) (secondBitmapWidth * getScale(secondBitmapWidth, secondBitmapHeight));
    }

    public int getSecondBitmapWidthUnscaled() {
        return mSecondBitmap != null ? mSecondBitmap.getWidth() : getFirstBitmapWidthUnscaled();
    }

    /**
     * Compares the first bitmap's rotated ratio with the raw ratio of the given bitmap, within
     * 0.01. For example, 400x300 at 90° gives 0.75, which matches a 300x400 bitmap.
     */
    public boolean hasSameAspectRatioAsFirstBitmap(Bitmap bitmap) {
        if (bitmap == null || mFirstBitmap == null) {
            return false;
        }

        float aspectRatioA = getFirstBitmapWidthUnscaled() / ((float) getFirstBitmapHeightUnscaled());
        float aspectRatioB = bitmap.getWidth() / ((float) bitmap.getHeight());

        if (Math.abs(aspectRatioA - aspectRatioB) < 0.01f) {
            return true;
        }

        return false;
    }

    public boolean isAlignCenter() {
        return mAlignCenter;
    }

    public boolean isCropToPadding() {
        return mCropToPadding;
    }

    public boolean isOutlineEnabled() {
        return mOutlineEnabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mFirstBitmap == null) {
            return;
        }

        // Starts the fade from the first draw, after the view has a size and is visible.
        if (mHasPendingLoadAnimation) {
            mHasPendingLoadAnimation = false;
            playInitialLoadAnimation();
        }

        // Pivot for rotating and scaling: the view center when centered, otherwise the top-left
        // corner.
        int x = mAlignCenter ? mWidth / 2 : 0;
        int y = mAlignCenter ? mHeight / 2 : 0;
        boolean swapBitmapSizes = mFirstBitmapRotation == 90 || mFirstBitmapRotation == 270;
        int w = swapBitmapSizes ? mFirstBitmap.getHeight() : mFirstBitmap.getWidth();
        int h = swapBitmapSizes ? mFirstBitmap.getWidth() : mFirstBitmap.getHeight();
        float scale = getScale(w, h);

        canvas.save();
        if (mCropToPadding) {
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());
        }
        // Without a second bitmap, only the centered path applies mFirstBitmapRotation.
        if (mSecondBitmap == null) {
            if (mAlignCenter) {
                canvas.rotate(mFirstBitmapRotation, x, y);
                canvas.scale(scale, scale, x, y);
                canvas.drawBitmap(mFirstBitmap, x - mFirstBitmap.getWidth() / 2, y - mFirstBitmap.getHeight() / 2, null);
            } else {
                canvas.scale(scale, scale, x, y);
                canvas.drawBitmap(mFirstBitmap, 0, 0, null);
            }
        } else {

            float secondScale = getScale(mSecondBitmap);
            int w2 = mSecondBitmap.getWidth();
            int h2 = mSecondBitmap.getHeight();

            // When fading, the first bitmap's alpha falls as the second rises; for example,
            // progress 0.25 gives 191. Otherwise it stays opaque under the second bitmap.
            if (mSecondFadingEdge || mFadingTransitionEnforced) {
                int alpha = (int) (255 * (1f - mProgress));
                mProgressPaint.setAlpha(alpha);
            } else {
                mProgressPaint.setAlpha(255);
            }

            // Centers the raw bitmap (swapped w/h are the raw sizes), then rotates and fits it.
            // The last scale grows the first bitmap's on-screen size toward the second's. For
            // example, widths 600 and 900 at progress 0.5 give (300*0.5+600)/600 = 1.25.
            mMatrix.reset();

            if (mAlignCenter) {
                if (swapBitmapSizes) {
                    mMatrix.postTranslate(x - h / 2, y - w / 2);
                } else {
                    mMatrix.postTranslate(x - w / 2, y - h / 2);
                }
            }

            mMatrix.postRotate(mFirstBitmapRotation, x, y);
            mMatrix.postScale(scale, scale, x, y);

            // sizes of both bitmaps on screen, interpolated against each other by the progress
            float firstWidth = w * scale;
            float secondWidth = w2 * secondScale;
            float firstHeight = h * scale;
            float secondHeight = h2 * secondScale;
            mMatrix.postScale(((secondWidth - firstWidth) * mProgress + firstWidth) / firstWidth,
                ((secondHeight - firstHeight) * mProgress + firstHeight) / firstHeight, x, y);

            canvas.drawBitmap(mFirstBitmap, mMatrix, mProgressPaint);
            // The second bitmap's alpha rises linearly with progress.
            mProgressPaint.setAlpha((int) (255 * mProgress));

            mMatrix.reset();

            if (mAlignCenter) {
                mMatrix.postTranslate(x - w2 / 2, y - h2 / 2);
            }

            mMatrix.postScale(secondScale, secondScale, x, y);
            // The second bitmap starts at the first bitmap's on-screen size and ends at its own.
            // For example, widths 600 and 900 at progress 0.5 give (0.5*(-300)+900)/900 ≈ 0.83.
            mMatrix.postScale(((1f - mProgress) * (firstWidth - secondWidth) + secondWidth) / secondWidth,
                ((1f - mProgress) * (firstHeight - secondHeight) + secondHeight) / secondHeight, x, y);

            canvas.drawBitmap(mSecondBitmap, mMatrix, mProgressPaint);
        }
        canvas.restore();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle here comes from onSaveInstanceState. Missing keys leave the bitmaps null, and
        // any other state goes straight to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mFirstBitmap = bundle.getParcelable(FIRST_BITMAP);
            mSecondBitmap = bundle.getParcelable(SECOND_BITMAP);
            mFirstBitmapRotation = bundle.getInt(FIRST_BITMAP_ROTATION, 0);
            state = bundle.getParcelable(SUPER_STATE);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        if (mFirstBitmap != null) {
            bundle.putParcelable(FIRST_BITMAP, mFirstBitmap);
        }
        if (mSecondBitmap != null) {
            bundle.putParcelable(SECOND_BITMAP, mSecondBitmap);
        }
        bundle.putInt(FIRST_BITMAP_ROTATION, mFirstBitmapRotation);

        return bundle;
    }

    /**
     * A nonzero old size means a re-layout, not the first layout, so only then does the outline
     * fade in.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        updateOutlineProvider(oldw != 0 || oldh != 0);

        int targetRotation = mTargetRotation;
        if (targetRotation != 0) {
            boolean animate = mForceAnimationOnSizeChanged;
            mForceAnimationOnSizeChanged = false;
            rotate(targetRotation, animate, false);
        }
    }

    public void rotate(int value, boolean animated) {
        rotate(value, animated, true);
    }

    /**
     * Lowers the target by 90 degrees without wrapping, so an animated turn always runs toward
     * smaller angles.
     */
    public void rotateToNext(boolean animated) {
        rotate(mTargetRotation - 90, animated, false);
    }

    public void setAlignCenter(boolean alignCenter) {
        mAlignCenter = alignCenter;
        invalidate();
    }

    public void setBitmapScale(float bitmapScale) {
        mBitmapScale = bitmapScale;
        invalidate();
    }

    public void setCropToPadding(boolean cropToPadding) {
        mCropToPadding = cropToPadding;
        invalidate();
    }

    public void setFirstBitmap(Bitmap bitmap) {
        setFirstBitmap(bitmap, 0);
    }

    public void setForceAnimationOnSizeChanged(boolean animate) {
        mForceAnimationOnSizeChanged = animate;
    }

    /**
     * Kept because ObjectAnimator calls it by the name "outlineAlpha". Setting a new provider
     * makes getOutline run again with the new alpha.
     */
    @Keep
    public void setOutlineAlpha(float value) {
        if (mOutlineAlpha != value) {
            mOutlineAlpha = value;
            updateOutlineProvider(false);
        }
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        setOutlineEnabled(outlineEnabled, true);
    }

    /**
     * Unchanged or out-of-range values are ignored, so redraws happen only on a real change.
     */
    @Keep
    public void setProgress(float progress) {
        if (mProgress != progress && progress >= 0f && progress <= 1f) {
            mProgress = progress;
            invalidate();
        }
    }

    public void setScaleType(@ScaleType int scaleType) {
        mScaleType = scaleType;
        invalidate();
    }

    /**
     * Removes the outline when there is no bitmap, no size, outlines are off, or the second
     * bitmap's shape differs. The outline follows only the first bitmap, so it would not match
     * during a resize.
     */
    public void updateOutlineProvider(boolean animated) {
        if (mFirstBitmap == null || mWidth == 0 || mHeight == 0 || !mOutlineEnabled
            || (mSecondBitmap != null && !hasSameAspectRatioAsFirstBitmap(mSecondBitmap))) {
            setOutlineProvider(null);
            mOutlineVisible = false;

            cancelOutlineAnimation();
            return;
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (mFirstBitmap == null || mWidth == 0 || mHeight == 0) {
                    outline.setEmpty();
                    mOutlineVisible = false;

                    cancelOutlineAnimation();
                    return;
                }

                // Half extents of the fitted first bitmap around the view center, inset by one
                // pixel. For example, 400x300 in an 800x600 CENTER_INSIDE view gives a scale of
                // 2/2 = 1 and the rectangle (1, 1, 799, 599).
                int x = mWidth / 2;
                int y = mHeight / 2;
                float scale = getScale(mFirstBitmap) / 2f;

                float w = mFirstBitmap.getWidth() * scale;
                float h = mFirstBitmap.getHeight() * scale;

                int out = 1;
                outline.setRect((int) (x - w) + out, (int) (y - h) + out, (int) (w + x) - out, (int) (h + y) - out);

                if (!mOutlineVisible) {
                    mOutlineVisible = true;

                    // The animated flag is captured when the provider is set; it only matters the
                    // first time the outline appears.
                    if (animated) {
                        mOutlineAlpha = 0f;
                        animateOutlineAlpha();
                    } else {
                        mOutlineAlpha = 1f;
                    }
                }

                outline.setAlpha(mOutlineAlpha);
            }
        });
    }

    /**
     * Measures the second bitmap while a transition is shown, otherwise the first.
     */
    private void rotate(int value, boolean animated, boolean wrapping) {
        int rotation = value;

        Bitmap bitmap = mSecondBitmap != null ? mSecondBitmap : mFirstBitmap;
        if (bitmap == null) {
            return;
        }

        rotation = MathUtil.INSTANCE.normalizeAngleDegree(rotation);

        float scale = 1f;
        // At 90 or 270 the view is shrunk so the turned bitmap still fits. For example, 400x300 in
        // an 800x600 CENTER_INSIDE view gives a current scale of 2 and a turned scale of min(2.67,
        // 1.5) = 1.5, so the view is scaled by 0.75.
        if (rotation != 0 && rotation != 180) {
            float currentScale = getScale(bitmap);
            float rotatedScale = getScale(bitmap.getHeight(), bitmap.getWidth());
            if (currentScale != 0f && rotatedScale != 0f) {
                scale = rotatedScale / currentScale;
            }
        }

        float currentRotation = getRotation();
        if (currentRotation == rotation && getScaleX() == scale && getScaleY() == scale) {
            return;
        }

        // Adding 360 makes the animation run toward smaller angles. With wrapping, the second step
        // undoes that when it would turn more than 180 degrees. For example, going from 0 to 90
        // first moves 0 to 360, then wrapping brings it back to 0, giving a 90-degree turn.
        if (rotation > currentRotation) {
            currentRotation += 360f;
            setRotation(currentRotation);
        }
        if (wrapping && currentRotation > rotation + 180) {
            currentRotation -= 360f;
            setRotation(currentRotation);
        }
        // Stored before animating so a later onSizeChanged can reapply it.
        mTargetRotation = rotation;
        if (animated) {
            // Stops a running rotation so the new one starts from the current angle.
            animate().cancel();
            AnimatorCompat.from(this)
                .setDuration(250)
                .withLayer()
                .scaleX(scale)
                .scaleY(scale)
                .rotation(rotation);
        } else {
            setScaleX(scale);
            setScaleY(scale);
            setRotation(rotation);
        }
    }

    /**
     * Progress is not reset here, so the animation runs from the current progress to 1.
     * setFirstBitmap, called by the exchange callback, resets it to 0.
     */
    public void animateTo(Bitmap secondBitmap, long duration, boolean secondFadingEdge) {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        mSecondBitmap = secondBitmap;
        mSecondFadingEdge = secondFadingEdge;

        mProgressAnimator = ObjectAnimator.ofFloat(this, "progress", 1f);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (mExchangeBitmaps) {
            AnimatorCompat.withEndAction(mProgressAnimator, new AnimatorCompat.EndAction() {
                // Calls setFirstBitmap whether or not the animation was cancelled.
                @Override
                public void run(boolean cancel) {
                    setFirstBitmap(mSecondBitmap);
                }
            });
        }

        // The outline fades in only when the new bitmap's shape differs from the first bitmap's.
        updateOutlineProvider(!hasSameAspectRatioAsFirstBitmap(mSecondBitmap));
        mProgressAnimator.start();
    }

    /**
     * CENTER_CROP fills the view and CENTER_INSIDE fits inside it. For example, a 400x300 bitmap
     * in an 800x900 view gives max(2, 3) = 3 or min(2, 3) = 2, each times mBitmapScale.
     */
    public float getScale(int w, int h) {
        float result = 1f;

        switch (mScaleType) {
            case CENTER_CROP: {
                result = Math.max(mWidth / ((float) w), mHeight / ((float) h));
                result = result * mBitmapScale;
                break;
            }

            case CENTER_INSIDE: {
                result = Math.min(mWidth / ((float) w), mHeight / ((float) h));
                result = result * mBitmapScale;
                break;
            }

            default: {
                throw new IllegalStateException("not implemented");
            }
        }

        return result;
    }

    public void setFirstBitmap(Bitmap firstBitmap, int rotation) {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }

        // Both flags are computed before the field is replaced, so the aspect check compares the
        // new bitmap with the old one.
        boolean firstBitmapAdded = mFirstBitmap == null && firstBitmap != null;
        boolean notSameAspectRatio = mFirstBitmap == null
            || !hasSameAspectRatioAsFirstBitmap(firstBitmap);
        mFirstBitmap = firstBitmap;
        mFirstBitmapRotation = rotation;
        mSecondBitmap = null;
        mProgress = 0f;

        // The fade-in runs only when a bitmap goes into an empty, laid-out, visible view with a
        // nonzero duration. Alpha goes to 0 now and onDraw starts the fade.
        if (mWidth != 0 && mHeight != 0 && mBitmapLoadDuration != 0 && firstBitmapAdded && getVisibility() == View.VISIBLE) {
            setAlpha(0f);

            updateOutlineProvider(false);
            mHasPendingLoadAnimation = true;
        } else {
            updateOutlineProvider(notSameAspectRatio);
        }
        invalidate();
    }

    /**
     * Does nothing if the value is unchanged, so no outline animation restarts.
     */
    public void setOutlineEnabled(boolean outlineEnabled, boolean animated) {
        if (mOutlineEnabled != outlineEnabled) {
            mOutlineEnabled = outlineEnabled;
            updateOutlineProvider(animated);
        }
    }
}
