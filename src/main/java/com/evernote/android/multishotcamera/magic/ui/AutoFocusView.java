/*
 * Shows a tap-to-focus ring. onTouch places the ring at the touch point and grows it from zero to
 * 60 dp in white over 1.5 s. onFocus shrinks it to 40 dp, turns it green or red, and fades it out
 * after a one-second delay. Calls from other threads are reposted to the main looper, so all
 * animation and drawing happen there. The animators drive radius, color and the view's alpha by
 * property name through the @Keep accessors.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.ViewUtil;

import ext.android.content.ContextExtensionsKt;

public class AutoFocusView extends View {

    private Paint mPaint;
    /**
     * Zero or less hides the ring, because onDraw skips drawing it.
     */
    private float mRadius;

    private float mCenterX;
    private float mCenterY;

    private ObjectAnimator mRadiusAnimator;

    private ObjectAnimator mColorAnimator;
    private int mDefaultColor;
    private int mErrorColor;
    private int mSuccessColor;

    private ObjectAnimator mAlphaAnimator;

    /**
     * Pixel radii converted from 40 dp and 60 dp: the focused and touched sizes.
     */
    private float mMinRadius;
    private float mMaxRadius;

    /**
     * Main-looper handler used to move onFocus and onTouch calls off other threads.
     */
    private Handler mHandler;

    public AutoFocusView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared setup for all four constructors; colors and sizes are resolved once from the context.
     */
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mHandler = new Handler(Looper.getMainLooper());

        mDefaultColor = Color.WHITE;
        mErrorColor = ContextCompat.getColor(context, android.R.color.holo_red_light);
        mSuccessColor = ContextExtensionsKt.getThemeColor(context, R.attr.accentGreen);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ViewUtil.dpToPixels(context, 1.5f));

        mMinRadius = ViewUtil.dpToPixels(context, 40);
        mMaxRadius = ViewUtil.dpToPixels(context, 60);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mRadius > 0) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }

    /**
     * Cancels running animators first, so a growing ring does not keep fighting the shrink. Radius
     * and color animate from their current values over 200 ms, and alpha waits 1000 ms before
     * fading for 150 ms.
     */
    public void onFocus(final boolean success) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFocus(success);
                }
            });
        } else {
            cancelAnimators();

            // With only an end value given, the animator reads the start from getRadius, which is
            // why that getter exists.
            mRadiusAnimator = ObjectAnimator.ofFloat(this, "radius", mMinRadius);
            mRadiusAnimator.setDuration(200);
            mRadiusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mRadiusAnimator.start();

            // ofArgb interpolates each ARGB channel, starting from getColor, toward green on
            // success and red on failure.
            mColorAnimator = ObjectAnimator.ofArgb(this, "color", success ? mSuccessColor : mErrorColor);
            mColorAnimator.setDuration(200);
            mColorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mColorAnimator.start();

            mAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0);
            mAlphaAnimator.setDuration(150);
            mAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAlphaAnimator.setStartDelay(1000);
            mAlphaAnimator.start();
        }
    }

    public void onTouch(final float x, final float y) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTouch(x, y);
                }
            });
        } else {
            mCenterX = x;
            mCenterY = y;

            cancelAnimators();

            // Starts explicitly at 0, so every touch regrows the ring from nothing.
            mRadiusAnimator = ObjectAnimator.ofFloat(this, "radius", 0, mMaxRadius);
            mRadiusAnimator.setDuration(1500);
            mRadiusAnimator.setInterpolator(new DecelerateInterpolator(3f));
            mRadiusAnimator.start();

            // Resets color and opacity at once, since an earlier onFocus may have left the ring
            // red or faded out.
            setColor(mDefaultColor);
            setAlpha(1);
        }
    }

    private void cancelAnimators() {
        if (mRadiusAnimator != null) {
            mRadiusAnimator.cancel();
        }
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
        }
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
    }

    @Keep
    public float getRadius() {
        return mRadius;
    }

    @Keep
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Keep
    public int getColor() {
        return mPaint.getColor();
    }

    @Keep
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }
}
